// Stand-in for Google Play services' Marker (Google Play services is not present on this
// machine): a marker on a stand-in GoogleMap, holding the title and snippet it was added with;
// remove and showInfoWindow are done by the map that made it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String title;
    private final String snippet;
    private final Consumer<Marker> remover;
    private final Consumer<Marker> infoWindowShower;

    public Marker(MarkerOptions options, Consumer<Marker> remover, Consumer<Marker> infoWindowShower) {
        title = options.title;
        snippet = options.snippet;
        this.remover = remover;
        this.infoWindowShower = infoWindowShower;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        remover.accept(this);
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
