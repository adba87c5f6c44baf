/*
 * Holds a layer id and four Vectors, for above, right, frames and placements entries, that start
 * empty and are filled by callers.
 */
package game;

import java.util.Vector;

public class Layer {

    public int    layerId;
    
    public Vector above;
    
    public Vector right;
    
    public Vector frames;
    
    public Vector placements;

    public Layer(int layerId) {
        this.layerId    = layerId;
        this.above      = new Vector();
        this.right      = new Vector();
        this.frames     = new Vector();
        this.placements = new Vector();
    }
}
