package com.talravia.webrtc;

import android.content.Context;

import app.config.SkyEngineConfig;

import org.webrtc.PeerConnectionFactory;

/**
 * The call engine: holds the current call session and the peer connection factory. init makes it
 * once; Instance() is null before that.
 */
public class SkyEngineKit {

    public static SkyEngineKit avEngineKit;

    public final SkyEngineConfig config;
    public CallSession mCurrentCallSession;
    public PeerConnectionFactory factory;

    public SkyEngineKit(SkyEngineConfig config) {
        this.config = config;
    }

    public static synchronized void init(SkyEngineConfig config) {
        // A second init keeps the first engine and its config.
        if (avEngineKit == null) {
            avEngineKit = new SkyEngineKit(config);
        }
    }

    public static SkyEngineKit Instance() {
        return avEngineKit;
    }

    public static boolean isInit() {
        return avEngineKit != null;
    }

    public CallSession getCurrentSession() {
        return mCurrentCallSession;
    }

    /** True while a call is ringing, being set up or going on. */
    public boolean isBusy() {
        // A session in Idle has ended, so a new call may replace it.
        return mCurrentCallSession != null && mCurrentCallSession.getState() != EnumType.CallState.Idle;
    }

    /** Starts calling targetId in a new room; false when a call is already on. */
    public boolean startOutCall(Context context, String room, String targetId, boolean audioOnly) {
        // Refused while a call is on; otherwise the new session replaces the ended one.
        if (isBusy()) {
            return false;
        }
        mCurrentCallSession = new CallSession(this, context, room, targetId, audioOnly, false);
        mCurrentCallSession.createHome();
        return true;
    }

    /** Takes an invite to room from inviteId: rings there and waits for the user; false when busy. */
    public boolean startInCall(Context context, String room, String inviteId, boolean audioOnly) {
        if (isBusy()) {
            return false;
        }
        // The target is the inviter, so the ring and the replies go back to them.
        mCurrentCallSession = new CallSession(this, context, room, inviteId, audioOnly, true);
        mCurrentCallSession.ringBack();
        return true;
    }

    /**
     * Built on first use. It is synchronized so two first calls don't both initialise it.
     */
    public synchronized PeerConnectionFactory factory(Context context) {
        if (factory == null) {
            // initialize must come before the factory is built.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext())
                    .createInitializationOptions());
            factory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).createPeerConnectionFactory();
        }
        return factory;
    }
}
