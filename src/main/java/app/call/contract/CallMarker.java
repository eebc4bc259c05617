package app.call.contract;

/** 标签接口 */
public interface CallMarker {}
