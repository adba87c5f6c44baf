package game;

import javax.microedition.lcdui.Image;

/**
 * Stage — jogador, tiro e inimigos de uma cena.
 */
public class Stage {

	// ── Sprites ───────────────────────────────────────────────────────────
	public Sprite player = new Sprite();
	public Sprite shot   = new Sprite();
	public Sprite[] enemies = new Sprite[enemyCount];

	public short[] spawnOffsetsA = {30,15,50,25,40,73,37,31,25,70,60,20,35,65,15};
	public short[] spawnOffsetsB = {40,15,30,60,12,26,54,21,44,50,20,30,25,45, 25};

	// ── Estado interno ────────────────────────────────────────────────────
	public short lives;     // vidas/energia do jogador
	public short tickCount;

	public static short cameraX;
	public static short cameraY;
	public static short animFrameA;
	public static short animFrameB;
	public static short frameCount;

	public static short shotOffsetX = 56;
	public static short shotOffsetY = 26;

	public static short enemyOffsetX = 29;
	public static short enemyOffsetY = 68;
	public static short enemyCount   = 6;

	public static short  tick;      // ciclo de 50 quadros
	public static boolean hitFlash; // o tiro foi atingido neste quadro

	// ── init completo ─────────────────────────────────────────────────────
	public void init(Image pImg, short pCols, short pRows,
	                 Image sImg, short sCols, short sRows,
	                 Image eImg, short eCols, short eRows,
	                 short camX, short camY) {

		cameraX     = camX;
		cameraY     = camY;
		player.setImage(pImg, pCols, pRows);
		shot.setImage(sImg, sCols, sRows);
		for (short i = 0; i < enemyCount; ++i) {
			enemies[i] = new Sprite();
			enemies[i].setImage(eImg, eCols, eRows);
		}

		player.posX = cameraX;
		player.posY = cameraY;

		shot.posX = (short)(cameraX + shotOffsetX);
		shot.posY = (short)(cameraY + shotOffsetY);

		for (short i = 0; i < enemyCount; ++i) {
			enemies[i].posX       = (short)(cameraX + enemyOffsetX);
			enemies[i].posY       = (short)(cameraY + enemyOffsetY + i * 20);
			enemies[i].frameIndex = 2;
		}

		lives             = 50;
		tick         = 0;
		player.row        = 0;
		tickCount         = 0;
		player.radius     = 40;
	}

	// ── Desenho ───────────────────────────────────────────────────────────

	public void resetSprites() {
		player.reset();
		shot.reset();
		for (short i = 0; i < enemyCount; ++i) enemies[i].reset();
	}

	// ── Movimento ─────────────────────────────────────────────────────────

	public void updateSprites() {
		player.move();
		shot.move();
		for (short i = 0; i < enemyCount; ++i) enemies[i].move();
		cameraX = player.posX;
		cameraY = player.posY;
	}

	// ── Frames e lógica do stage ──────────────────────────────────────────

	public void updateFrames() {
		if (hitFlash) {
			shot.frameIndex = 1;
			hitFlash = false;
		} else {
			shot.frameIndex = 0;
		}

		if (tick % 5 == 0) shot.visible = false;
		else               shot.visible = true;

		if (tick >= 25 && tick < 35) {
			if (tick % 2 == 0) enemies[0].frameIndex = 0;
			else               enemies[0].frameIndex = 1;
		} else {
			enemies[0].frameIndex = 2;
		}

		++tick;
		if (tick == 50) tick = 0;
	}

	public void tick() {
		if (lives > 0) {
			syncAnimFrames();
			updateEnemyVisibility();
			updateFrames();
		}
		updateSprites();
		resetSprites();
		++frameCount;
	}

	// ── Velocidades ───────────────────────────────────────────────────────

	public void syncAnimFrames() {
		player.velocityX = animFrameA;
		player.velocityX = animFrameA;
		player.velocityY = animFrameB;

		shot.velocityX = animFrameA;
		shot.velocityY = animFrameB;
		for (short i = 0; i < enemyCount; ++i) {
			enemies[i].velocityX = animFrameA;
			enemies[i].velocityY = animFrameB;
		}
	}

	public void updateEnemyVisibility() {
		if (tick > 25) enemies[0].visible = true;
		else           enemies[0].visible = false;

		if (tick > 35) {
			for (short i = 1; i < enemyCount; ++i) enemies[i].visible = true;
		} else {
			for (short i = 1; i < enemyCount; ++i) enemies[i].visible = false;
		}
	}

	// ── Colisão ───────────────────────────────────────────────────────────

	public boolean collidesWithEnemy(Sprite s) {
		if (player.collidesCircle(s)) return true;
		for (short i = 0; i < enemyCount; ++i) {
			if (enemies[i].visible && enemies[i].intersectsRect(s)) {
				return true;
			}
		}
		return false;
	}

	public boolean onShotHit(Sprite s) {
		if (shot.intersectsRect(s)) {
			hitFlash = true;
			if (lives > 0) --lives;
			if (lives == 0) resetGame();
			return true;
		}
		return false;
	}

	public void resetGame() {
		animFrameA = 0;
		animFrameB = 0;
		syncAnimFrames();
		shot.visible = false;
		for (short i = 0; i < enemyCount; ++i) enemies[i].visible = false;
	}
}
