package telescope.base.callback;

import android.util.Log;

import app.monitor.core.api.record.Packable;

/**
 * Where the host's sender hands every packet the plugins make (set at init as InitParams.callback).
 */
public interface IDataInterface {

    /**
     * Only logs each packet's type and size, for a host that keeps no data.
     */
    IDataInterface DEFAULT = new IDataInterface() {
        @Override
        public void onData(Packable packet) {
            // pack() is called only to take its length, so each logged packet is packed once just
            // for this line.
            Log.d("telescope", "packet " + packet.getType() + ": " + packet.pack().length + " bytes");
        }
    };

    /**
     * Called from whatever thread the sending plugin runs on.
     */
    void onData(Packable packet);
}
