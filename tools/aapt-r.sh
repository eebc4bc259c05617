#!/bin/bash
# R.java for the app (com.talravia.jtchat and app.R) and every AAR package, linked by Debian's aapt,
# the binary resource apk that Robolectric loads, and the test_config.properties that points it there.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 tools/aar-res-for-aapt1.py target/aar
S=(); P="app"
for d in target/aar/*/; do [ -d "$d/res" ] || continue; S+=(-S "$d/res"); P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"; done
mkdir -p target/generated-sources/r target/classes/com/android/tools
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  --auto-add-overlay --extra-packages "$P" -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# android:lStar (API 31) is dropped for aapt's API 29 framework; the AARs' code still names its
# styleable index, so it points at the library's own lStar attribute.
for r in $(grep -rl 'int ColorStateListItem_lStar' target/generated-sources/r); do
  grep -q ColorStateListItem_android_lStar "$r" || sed -i 's/\(public static \(final \)\?int\) ColorStateListItem_lStar = \([0-9]*\);/&\n        \1 ColorStateListItem_android_lStar = \3;/' "$r"
done
cat > target/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.talravia.jtchat
P
