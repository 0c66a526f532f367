package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Stand-in for NeoForge's mod-bus event in which mods register their payloads. */
public final class RegisterPayloadHandlersEvent extends Event {

    /** Client and server are one JVM here, so the version always matches. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
