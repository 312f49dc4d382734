// Stand-in for Simple Voice Chat's plugin API in this build, which is not served here.
package de.maxhenkel.voicechat.api.events;

public interface Event {
}
