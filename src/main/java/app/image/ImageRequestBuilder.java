/*
 * Final subclass with no body that binds BaseRequestBuilder's first type parameter to itself.
 */
package app.image;

public final class ImageRequestBuilder<TranscodeType> extends BaseRequestBuilder<ImageRequestBuilder<TranscodeType>, TranscodeType> {
}
