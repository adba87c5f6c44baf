/*
 * Runs a boss made of a body, an eyes sprite and six laser sprites that move together. Each tick,
 * while lives remain, it copies the shared velocity into every part and sets laser visibility and
 * frames from a 50-step cycle. It then always moves and draws the parts. Position, velocity and
 * the cycle counter are static, so every Stage instance shares them. Shots reduce lives only
 * through the eyes, and reaching zero freezes the boss.
 */
package game;

import javax.microedition.lcdui.Image;

/**
 * Stage — o chefe: corpo, olhos e lasers.
 */
public class Stage {

	// ── Sprites ───────────────────────────────────────────────────────────
	public Sprite body = new Sprite();
	public Sprite eyes = new Sprite();
	/**
	 * The array is sized from the static laserCount of 6, while the sprites themselves are created
	 * in init.
	 */
	public Sprite[] lasers = new Sprite[laserCount];

	public short[] explosionOffsetsY = {30,15,50,25,40,73,37,31,25,70,60,20,35,65,15};
	public short[] explosionOffsetsX = {40,15,30,60,12,26,54,21,44,50,20,30,25,45, 25};

	// ── Estado interno ────────────────────────────────────────────────────
	public short lives;     // vidas/energia do chefe
	public short explosionCount;

	public static short posX;
	public static short posY;
	public static short velocityX;
	public static short velocityY;
	public static short frameCount;

	public static short eyesOffsetX = 56;
	public static short eyesOffsetY = 26;

	public static short laserOffsetX = 29;
	public static short laserOffsetY = 68;
	public static short laserCount   = 6;

	public static short  tick;      // ciclo de 50 quadros
	public static boolean hitFlash; // os olhos foram atingidos neste quadro

	// ── init completo ─────────────────────────────────────────────────────
	public void init(Image bodyImage, short bodyRows, short bodyColumns,
	                 Image eyesImage, short eyesRows, short eyesColumns,
	                 Image laserImage, short laserRows, short laserColumns,
	                 short x, short y) {

		posX     = x;
		posY     = y;
		body.setImage(bodyImage, bodyRows, bodyColumns);
		eyes.setImage(eyesImage, eyesRows, eyesColumns);
		for (short i = 0; i < laserCount; ++i) {
			lasers[i] = new Sprite();
			lasers[i].setImage(laserImage, laserRows, laserColumns);
		}

		body.posX = posX;
		body.posY = posY;

		eyes.posX = (short)(posX + eyesOffsetX);
		eyes.posY = (short)(posY + eyesOffsetY);

		for (short i = 0; i < laserCount; ++i) {
			lasers[i].posX       = (short)(posX + laserOffsetX);
			// Lasers stack downward 20 pixels apart, so laser 5 sits 100 pixels below laser 0.
			lasers[i].posY       = (short)(posY + laserOffsetY + i * 20);
			// Frame 2 is the one updateFrames shows outside the firing window.
			lasers[i].frameIndex = 2;
		}

		lives             = 50;
		tick         = 0;
		body.row          = 0;
		explosionCount    = 0;
		body.radius       = 40;
	}

	// ── Desenho ───────────────────────────────────────────────────────────

	public void drawSprites() {
		body.draw();
		eyes.draw();
		for (short i = 0; i < laserCount; ++i) lasers[i].draw();
	}

	// ── Movimento ─────────────────────────────────────────────────────────

	public void updateSprites() {
		body.move();
		eyes.move();
		for (short i = 0; i < laserCount; ++i) lasers[i].move();
		// The body's moved position becomes the shared stage position.
		posX = body.posX;
		posY = body.posY;
	}

	// ── Frames e lógica do stage ──────────────────────────────────────────

	public void updateFrames() {
		if (hitFlash) {
			eyes.frameIndex = 1;
			hitFlash = false;
		} else {
			eyes.frameIndex = 0;
		}

		// Hides the eyes on every fifth step (ticks 0, 5, 10 and so on), which makes them blink.
		if (tick % 5 == 0) eyes.visible = false;
		else               eyes.visible = true;

		// During ticks 25 to 34, laser 0 alternates between frames 0 and 1 each step, and at other
		// ticks it shows frame 2.
		if (tick >= 25 && tick < 35) {
			if (tick % 2 == 0) lasers[0].frameIndex = 0;
			else               lasers[0].frameIndex = 1;
		} else {
			lasers[0].frameIndex = 2;
		}

		++tick;
		if (tick == 50) tick = 0;
	}

	public void tick() {
		// Once lives reach zero the cycle stops, but the parts keep moving with the velocities
		// that stop() zeroed and are still drawn.
		if (lives > 0) {
			applyVelocity();
			updateLaserVisibility();
			updateFrames();
		}
		updateSprites();
		drawSprites();
		++frameCount;
	}

	// ── Velocidades ───────────────────────────────────────────────────────

	public void applyVelocity() {
		body.velocityX = velocityX;
		body.velocityY = velocityY;

		eyes.velocityX = velocityX;
		eyes.velocityY = velocityY;
		for (short i = 0; i < laserCount; ++i) {
			lasers[i].velocityX = velocityX;
			lasers[i].velocityY = velocityY;
		}
	}

	public void updateLaserVisibility() {
		// This runs before updateFrames increments tick, so laser 0 shows from tick 26 and the
		// others from tick 36 until 49.
		if (tick > 25) lasers[0].visible = true;
		else           lasers[0].visible = false;

		if (tick > 35) {
			for (short i = 1; i < laserCount; ++i) lasers[i].visible = true;
		} else {
			for (short i = 1; i < laserCount; ++i) lasers[i].visible = false;
		}
	}

	// ── Colisão ───────────────────────────────────────────────────────────

	public boolean touches(Sprite s) {
		if (body.collidesCircle(s)) return true;
		for (short i = 0; i < laserCount; ++i) {
			// Hidden lasers are skipped, while the body tests its circle, which init sets to
			// radius 40.
			if (lasers[i].visible && lasers[i].intersectsRect(s)) {
				return true;
			}
		}
		return false;
	}

	public boolean onShotHit(Sprite s) {
		if (eyes.intersectsRect(s)) {
			hitFlash = true;
			if (lives > 0) --lives;
			// The guard keeps lives from going negative, so stop() runs on the hit that reaches
			// zero and again on each later eye hit.
			if (lives == 0) stop();
			return true;
		}
		return false;
	}

	public void stop() {
		velocityX = 0;
		velocityY = 0;
		applyVelocity();
		eyes.visible = false;
		for (short i = 0; i < laserCount; ++i) lasers[i].visible = false;
	}
}
