package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite — imagem animada em grade (linhas x colunas), com movimento e colisão.
 */
public class Sprite {

    // ── Posição ──────────────────────────────────────────────────────────────
    public short posX;
    public short posY;

    /** acumuladores de movimento fracionário (milésimos de pixel) */
    private short subPixelX;
    private short subPixelY;

    // ── Estado ───────────────────────────────────────────────────────────────
    public boolean visible;
    public boolean enabled;

    public boolean animationEnabled;


    public short velocityX;
    public short velocityY;

    // ── Animação ─────────────────────────────────────────────────────────────
    /** linha atual da imagem (eixo Y do spritesheet) */
    public short row;

    /** total de linhas do spritesheet */
    public short rows;

    /** Todos os frames do sprite devem ter o mesmo tamanho */
    public Image image;

    public short frameDelay;
    public short frameIndex;
    public short frameTimer;

    /** total de colunas do spritesheet — usado para calcular frameIndex % columns */
    public short columns;

    // ── Dimensões do frame ────────────────────────────────────────────────────
    public short frameWidth;
    public short frameHeight;

    // ── Hitbox (colisão manual independente da imagem) ────────────────────────
    /** offset do hitbox em relação à posX/posY do sprite */
    public short hitboxOffsetX;
    public short hitboxOffsetY;

    public short hitboxWidth;
    public short hitboxHeight;

    public Sprite next;

    public Sprite target;

    // ── Colisão circular ─────────────────────────────────────────────────────
    /** raio de colisão (padrão: média de largura e altura do frame, em setImage) */
    public short radius;

    /** centro do círculo: offset em relação a posX/posY */
    public short centerOffsetX;
    public short centerOffsetY;

    // ── Array de frames customizado (opcional) ────────────────────────────────
    /** quantidade de frames por linha; null = usa columns para todas as linhas */
    public short[] frameCounts;

    public static final short PATH_LENGTH = 30;
    public short[] path;

    // ════════════════════════════════════════════════════════════════════════
    //  Construtor
    // ════════════════════════════════════════════════════════════════════════

    public Sprite() {
        posX = posY = 0;
        subPixelX = subPixelY = 0;

        visible = true;
        enabled = true;


        animationEnabled = true;
        velocityX = velocityY = 0;

        row = 0;
        rows = 4;
        frameDelay = 10;
        frameIndex = frameTimer = 0;
        columns = 0;
        frameWidth = frameHeight = 0;

        hitboxOffsetX = hitboxOffsetY = 0;
        hitboxWidth = hitboxHeight = 0;

        next = null;
        target = null;

        radius = 0;

        path = new short[PATH_LENGTH];

    }
    
    /**
     * Construtor com Image
     * @param image
     * @param rows
     * @param columns
     */
    public Sprite(Image image, short rows, short columns) {
		this();
		setImage(image, rows, columns);
		
	}
    
    /**
     * Construtor com Image e uma lista de 
     * todas as linhas contendo, quantos frames tem
     * @param image
     * @param rows
     * @param columns
     * @param frameCounts - lista de frames por linha
     */
    public Sprite(Image image, short rows, short columns, short[] frameCounts) {
		this();
		this.setImage(image, rows, columns);
		this.frameCounts = frameCounts;
		
	}
    
    /**
     * Construtor com Image e definição de colisão
     * @param image
     * @param rows - quantas linhas
     * @param columns - quantas colunas
     * @param centerOffSetX - offset da posição do sprite
     * @param centerOffSetY - offset da posição do sprite
     * @param rad - distancia do centro do sprite (centerOffsetXY) até borda mais distante
     * @param frameCounts - lista para cada linha indicando quantas animações possui por linha
     */
    public Sprite(Image image, short rows, short columns, short centerOffSetX, short centerOffSetY, short rad, short[] frameCounts) {
		this();
		this.setImageWithRadius(image, rows, columns, centerOffSetX, centerOffSetY, rad);
		this.frameCounts = frameCounts;
		
	}
    
    /**
     * Inicializa um frame con configuração de Imagem, Colisão e Frames
     * @param image
     * @param rows - quantas linhas
     * @param columns - quantas colunas
     * @param centerOffSetX - offset da posição do sprite
     * @param centerOffSetY - offset da posição do sprite
     * @param rad - distancia do centro do sprite (centerOffsetXY) até borda mais distante
     * @param frameCounts - lista para cada linha indicando quantas animações possui por linha
     */
    public void initWithFrames(Image image, short rows, short columns, short centerOffSetX, short centerOffSetY, short rad, short[] frameCounts) {
    	this.setImageWithRadius(image, rows, columns, centerOffSetX, centerOffSetY, rad);
		this.frameCounts = frameCounts;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Imagem
    // ════════════════════════════════════════════════════════════════════════

    public void setImage(Image image, short rows, short columns) {
    	this.image = image;
        this.rows = rows;
        this.columns = columns;

        frameWidth  = (short)(image.getWidth()  / columns);
        frameHeight = (short)(image.getHeight() / rows);
        
        this.radius = (short)((frameWidth+frameHeight)/2); // raio de colisão padrão
        this.centerOffsetX = (short)(frameWidth / 2);
        this.centerOffsetY = (short)(frameHeight / 2);
    }

    /** Atualiza imagem, dimensões e colisão */
    public void setImageWithRadius(Image image, short rows, short columns, short centerOffsetX, short centerOffsetY, short radius) {
        setImage(image, rows, columns);
        this.centerOffsetX = centerOffsetX;
        this.centerOffsetY = centerOffsetY;
        this.radius       = radius;
    }

    public void draw() {
        paint(GameCanvasBase.backGraphics);
    }

    /** Renderiza o sprite com culling de câmera */
    public void paint(Graphics g) {
        int screenX = posX - GameCanvasBase.offsetX;
        int screenY = posY - GameCanvasBase.offsetY;
        
        if (screenX + frameWidth > 0 && screenX < GameCanvasBase.screenWidth && screenY + frameHeight > 0 && screenY < GameCanvasBase.screenHeight && visible) {

            g.setClip(screenX, screenY, frameWidth, frameHeight);
            g.drawImage(image, screenX - frameIndex * frameWidth, screenY - row * frameHeight, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Movimento
    // ════════════════════════════════════════════════════════════════════════

    /** Move o sprite pela velocidade atual */
    public void move() {
        moveBy(velocityX, velocityY);
    }

    /** Move o sprite por dx/dy (em milésimos de pixel) com suporte a velocidades fracionárias */
    public void moveBy(short deltaX, short deltaY) {
        subPixelX += deltaX;
        subPixelY += deltaY;
        posX+=(subPixelX/1000);
        posY+=(subPixelY/1000);
        subPixelX %= 1000;
        subPixelY %= 1000;
    }

    /** Move e avança a animação por frame */
    public void update() {
        moveBy(velocityX, velocityY);
        animate();
    }

    public void animate() {
        if(animationEnabled){
	        frameTimer++;
	
	        if (frameTimer > frameDelay) {
	            frameIndex++;
	            if (frameCounts != null) {
	                frameIndex %= frameCounts[row];
	            } else {
	                frameIndex %= columns;
	            }
	            frameTimer = 0;
	        }
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Colisão por retângulo
    // ════════════════════════════════════════════════════════════════════════

    /** Verifica colisão com o retângulo inteiro do sprite alvo */
    public boolean intersectsRect(Sprite other) {
    	short ox =other.posX;
    	short oy =other.posY;
        return posX + frameWidth  > ox &&
               posX < ox + other.frameWidth &&
               posY + frameHeight > oy &&
               posY < oy + other.frameHeight;
    }

    /** Verifica colisão entre a hitbox reduzida deste sprite e o frame do alvo */
    public boolean overlapsHitbox(Sprite other) {
    	short ox =other.posX;
    	short oy =other.posY;
        return posX + hitboxOffsetX + hitboxWidth  > ox &&
               posX + hitboxOffsetX < ox + other.frameWidth &&
               posY + hitboxOffsetY + hitboxHeight > oy &&
               posY + hitboxOffsetY < oy + other.frameHeight;
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Colisão por raio
    // ════════════════════════════════════════════════════════════════════════

    /**
     * Verifica colisão circular com outro sprite (distância² entre centros vs. soma dos raios).
     */
    public boolean collidesCircle(Sprite other) {

        // Centros em coordenadas de mundo
    	short centerX  = (short)(this.posX + this.centerOffsetX);
        short centerY  = (short)(this.posY + this.centerOffsetY);
        short radius1  = this.radius;

        short otherCenterX  = (short)(other.posX + other.centerOffsetX);
        short otherCenterY  = (short)(other.posY + other.centerOffsetY);
        short otherRadius   = other.radius;

        return ((centerX - otherCenterX) * (centerX - otherCenterX) +
                (centerY - otherCenterY) * (centerY - otherCenterY)) <= (radius1 + otherRadius) * (radius1 + otherRadius);
    }

    /**
     * Verifica se um ponto absoluto está dentro do círculo de colisão do sprite.
     */
    public boolean isPointInRadius(short pointX, short pointY) {
    	int centerX  = this.posX + this.centerOffsetX;
        int centerY  = this.posY + this.centerOffsetY;
        short radius1  = this.radius;
        return ((centerX - pointX) * (centerX - pointX) +
                (centerY - pointY) * (centerY - pointY)) <= (radius1 * radius1);
    }
}
