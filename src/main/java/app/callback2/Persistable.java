package app.callback2;

import java.io.Serializable;

/**
 * 持久化接口
 */
public interface Persistable extends Serializable {
}
