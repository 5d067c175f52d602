// Stand-in for the cloud IM/VoIP SDK (not available from a registry): base of the instant messages.
package com.hisun.phone.core.voice.model.im;

public abstract class InstanceMsg {
}
