package com.velrovo.naga.ads;

/** Loads ads; the plugin's loader once the plugin is loaded, else the built-in one. */
public interface NagaAdLoader {
}
