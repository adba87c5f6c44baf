package game;

import java.util.Vector;

public class Layer {

    public int    layerId;
    
    public Vector items;
    
    public Vector walls;
    
    public Vector shots;
    
    public Vector particles;

    public Layer(int layerId) {
        this.layerId    = layerId;
        this.items      = new Vector();
        this.walls      = new Vector();
        this.shots      = new Vector();
        this.particles  = new Vector();
    }
}
