// Stand-in for Fabric Loader's mod container (not the library); it also stands for the metadata and the version.
package net.fabricmc.loader.api;

public record ModContainer(String version) {
    public ModContainer getMetadata() {
        return this;
    }

    public ModContainer getVersion() {
        return this;
    }

    public String getFriendlyString() {
        return version;
    }
}
