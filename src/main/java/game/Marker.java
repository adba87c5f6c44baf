package game;

/**
 * Starts active; index is stored as given, with no range check.
 */
public class Marker {
    public Layer tile;
    public int index;
    public boolean active;
    
    public Marker(Layer tile, int index) {
        this.tile = tile;
        this.index = index;
        this.active = true;
    }
}
