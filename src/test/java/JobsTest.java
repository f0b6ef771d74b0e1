/*
 * Drives the running sketch with mouse and key events and checks its fields and screen pixels. It
 * covers the night switch, a place's circle and volume growing while the pointer stirs near it and
 * freezing on a click, a bench sound on hover, the help screen, draw mode and the p key's reset.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JobsTest extends SketchTest {

	@Test
	public void startsAtNightAndTheSwitchBringsTheDay() {
		assertTrue(sketch.noite);
		// At start the screen centre matches the unlit image, and after day() it matches the lit
		// one.
		assertTrue(sameColour(sketch.lampiaooff.get(400, 300), sketch.get(400, 300)));
		day();
		assertFalse(sketch.noite);
		assertTrue(sameColour(sketch.lampiaon.get(400, 300), sketch.get(400, 300)));
	}

	@Test
	public void stirringNearAPlaceGrowsItsSoundAndAClickFreezesIt() {
		day();
		// stir moves the pointer between x 78 and x 88, one move a frame, so it never rests.
		stir(78, 109, 20);
		assertTrue(sketch.tamanhoCircu[0] > 10);
		assertTrue(sketch.vol[0] > 0 && sketch.volLocal[0] > 0);

		click(78, 109);
		assertTrue(sketch.desenhos.clickPlace[0]);
		float congelado = sketch.tamanhoCircu[0];
		waitFrames(20);
		assertEquals(congelado, sketch.tamanhoCircu[0], 0);

		click(78, 109);
		assertFalse(sketch.desenhos.clickPlace[0]);
		// Unclicked and with the pointer still, the circle and the local volume fall back to 0
		// within the 20 seconds that waitUntil allows.
		waitUntil(() -> sketch.tamanhoCircu[0] == 0 && sketch.volLocal[0] == 0);
	}

	@Test
	public void aBenchPlaysWhileHoveredButNotInDrawMode() {
		day();
		moveTo(363, 188);
		waitFrames(2);
		assertFalse(sketch.osBancos[0].player.isPaused());
		moveTo(450, 300);
		waitFrames(2);
		assertTrue(sketch.osBancos[0].player.isPaused());

		// The draw-mode test enters draw mode with a click at (775, 375), and there hovering the
		// bench leaves it paused.
		click(775, 375);
		moveTo(363, 188);
		waitFrames(2);
		assertTrue(sketch.osBancos[0].player.isPaused());
	}

	@Test
	public void theHelpButtonTogglesTheHelpScreenOutsideDrawMode() {
		day();
		click(770, 580);
		assertTrue(sketch.imagemAjudante);
		waitFrames(2);
		assertTrue(sameColour(sketch.ajudaImagem.get(400, 300), sketch.get(400, 300)));
		click(770, 580);
		assertFalse(sketch.imagemAjudante);

		click(775, 375);
		click(770, 580);
		assertFalse(sketch.imagemAjudante);
	}

	@Test
	public void drawModePlacesADraggedBallAndDrawsOnTheCanvas() {
		day();
		click(775, 375);
		assertTrue(sketch.modoDesenho);
		assertTrue(sameColour(sketch.color(255), sketch.get(400, 300)));
		for (int i = 0; i < sketch.nLocais; i++) {
			assertArrayEquals(new int[] { -200, -200 }, sketch.localizacaoLocais[i]);
			assertEquals(26 * i + 15, sketch.db[i].y, 0);
		}

		drag(774, 15, 300, 300);
		assertArrayEquals(new int[] { 300, 300 }, sketch.localizacaoLocais[0]);
		assertEquals(300, sketch.tocas[0].locX);
		// A drag hovering over the placed ball turns it white at alpha 80, and the move to (0, 0)
		// leaves it again.
		sketch.drop.pointerAt(300, 300);
		assertEquals(sketch.color(255, 255, 255, 80), sketch.tocas[0].myColor);
		sketch.drop.pointerAt(0, 0);
		stir(300, 300, 10);
		assertTrue(sketch.tamanhoCircu[0] > 0);

		// The drawing layer pg is transparent at (150, 450) until a drag from x 100 to x 200
		// passes over that point.
		assertEquals(0, sketch.alpha(sketch.pg.get(150, 450)), 0);
		drag(100, 450, 200, 450);
		assertTrue(sketch.alpha(sketch.pg.get(150, 450)) > 0);
	}

	@Test
	public void keyPBringsBackTheOriginalLayoutAndSounds() throws Exception {
		day();
		sketch.drop.dropFile(copyOfData("Bolhao.mp3", "outro.mp3"), 78, 109);
		assertTrue(sketch.tocas[0].somLocal.getFileName().endsWith("outro.mp3"));
		click(775, 375);
		key('p');
		assertTrue(sketch.sl.portoPhoneMode);
		assertArrayEquals(sketch.localizacaoLocaisReload, sketch.localizacaoLocais);
		assertTrue(sameColour(sketch.lampiaon.get(10, 10), sketch.nImagem.novoMapa.get(10, 10)));
		assertTrue(sketch.tocas[0].somLocal.getFileName().endsWith("Metro.mp3"));
	}
}
