/*
 * Holds a tile with its x and y position and an int value, all public fields.
 */
package game;

public class Placement {
    public Layer tile;
    public int posX;
    public int posY;
    public int value;
    
    public Placement(Layer tile, int posX, int posY, int value) {
        this.tile = tile;
        this.posX = posX;
        this.posY = posY;
        this.value = value;
    }
}
