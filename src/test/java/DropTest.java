/*
 * Drops files onto the running sketch at chosen sketch coordinates and checks that the map target
 * takes only images, which replace the map and reset every place, and that a place takes only
 * sounds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DropTest extends SketchTest {

	@Test
	public void anImageDroppedOnTheMapTargetBecomesTheMap() throws Exception {
		day();
		// A file that is not an image, dropped on the same point, leaves the lit map in place.
		sketch.drop.dropFile(copyOfData("PolisPHONE.xml", "texto.xml"), 778, 444);
		waitFrames(2);
		assertFalse(sketch.houvenovoMapa);
		assertSame(sketch.lampiaon, sketch.nImagem.novoMapa);

		BufferedImage imagem = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				imagem.setRGB(x, y, 0x20c0a0);
			}
		}
		File mapa = new File(pasta.getRoot(), "mapa.png");
		ImageIO.write(imagem, "png", mapa);
		sketch.drop.dropFile(mapa, 778, 444);
		waitFrames(3);
		assertTrue(sketch.houvenovoMapa);
		// The image has one colour, so any pixel the new map covers reads it; sameColour compares
		// only red, green and blue.
		assertTrue(sameColour(0xff20c0a0, sketch.get(600, 500)));
		for (int i = 0; i < sketch.nLocais; i++) {
			assertArrayEquals(new int[] { -200, -200 }, sketch.localizacaoLocais[i]);
			assertEquals(774, sketch.db[i].x, 0);
			// Each ball goes back to the column at x 774, one every 26 pixels: ball 0 at y 15,
			// ball 1 at y 41.
			assertEquals(26 * i + 15, sketch.db[i].y, 0);
		}
	}

	@Test
	public void aSoundDroppedOnAPlaceBecomesItsSound() throws Exception {
		day();
		File som = copyOfData("Bolhao.mp3", "som.mp3");
		sketch.drop.dropFile(som, 100, 150);
		assertTrue(sketch.tocas[0].entrouFicheiro);
		assertEquals("som.mp3", sketch.tocas[0].nomeFicheiro);
		assertEquals(som.getAbsolutePath(), sketch.tocas[0].somLocal.getFileName());
		assertSame(sketch.tocas[0].somLocal, sketch.tocas[0].player.getSample());

		File imagem = copyOfData("sonodia.jpg", "imagem.jpg");
		// The refused drop shows a modal message that blocks its caller, so it runs on its own
		// thread while this one closes the message.
		Thread largada = new Thread(() -> sketch.drop.dropFile(imagem, 213, 339));
		largada.start();
		assertTrue(closeMessage().contains("Sound file type not accepted"));
		largada.join();
		assertFalse(sketch.tocas[1].entrouFicheiro);
		stir(213, 339, 5);
	}
}
