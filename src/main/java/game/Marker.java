package game;

/**
 * Starts active; weight is stored as given, with no range check.
 */
public class Marker {
    public Layer tile;
    public int weight;
    public boolean active;
    
    public Marker(Layer tile, int weight) {
        this.tile = tile;
        this.weight = weight;
        this.active = true;
    }
}
