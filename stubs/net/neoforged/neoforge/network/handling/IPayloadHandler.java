// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
