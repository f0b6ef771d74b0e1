import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import processing.data.XML;

public class SaveLoadTest extends SketchTest {

	// A drawn map with balls 1 and 2 dragged onto it and a sound dropped on place 1.
	void drawnMapWithTwoPlaces() throws Exception {
		day();
		click(775, 375);
		drag(774, 15, 300, 300);
		drag(774, 41, 500, 200);
		sketch.drop.dropFile(copyOfData("Bolhao.mp3", "som.mp3"), 300, 300);
	}

	// Saves through the real dialog into a new folder.
	File saved(String name) throws Exception {
		File pastaEscolhida = pasta.newFolder(name);
		key('s');
		pick(pastaEscolhida);
		assertEquals("POLISphone saved", closeMessage());
		waitUntil(() -> new File(pastaEscolhida, "POLISphone.xml").exists() && !sketch.sl.caminhoDecididoSalvar);
		return pastaEscolhida;
	}

	void load(File pastaGuardada) {
		sketch.sl.caminhoLoad = new File(pastaGuardada, "POLISphone.xml").getPath();
		sketch.sl.caminhoLoadSons = pastaGuardada.getPath();
		sketch.sl.caminhoDecididoLoad = true;
		waitUntil(() -> !sketch.sl.caminhoDecididoLoad);
		waitFrames(2);
	}

	@Test
	public void saveWritesTheMapPlacesAndSoundsIntoThePickedFolder() throws Exception {
		drawnMapWithTwoPlaces();
		File pastaEscolhida = saved("escolhida");
		File ficheiro = new File(pastaEscolhida, "POLISphone.xml");

		BufferedImage mapa = ImageIO.read(new File(pastaEscolhida, "MyPolis.jpg"));
		assertEquals(800, mapa.getWidth());
		assertEquals(600, mapa.getHeight());
		assertTrue(new File(pastaEscolhida, "som.mp3").length() > 0);

		XML xml = sketch.loadXML(ficheiro.getPath());
		assertEquals("/MyPolis.jpg", xml.getChild("Mapa").getContent());
		XML[] ids = xml.getChildren("ID");
		assertEquals(2, ids.length);
		assertEquals("0", ids[0].getContent());
		assertEquals("1", ids[1].getContent());
		XML[] posXs = xml.getChildren("PosicaoX");
		XML[] posYs = xml.getChildren("PosicaoY");
		assertEquals(2, posXs.length);
		assertEquals("1", posXs[1].getString("idPos"));
		assertEquals("500", posXs[1].getContent());
		assertEquals("200", posYs[1].getContent());
		XML[] sons = xml.getChildren("Sons");
		assertEquals(1, sons.length);
		assertEquals("0", sons[0].getString("idSom"));
		assertEquals("som.mp3", sons[0].getContent());
	}

	@Test
	public void loadBringsBackASaveAndRefusesAFileThatIsNotXml() throws Exception {
		drawnMapWithTwoPlaces();
		File pastaGuardada = saved("guardada");
		click(775, 375);

		load(pastaGuardada);
		assertTrue(sketch.houvenovoMapa);
		assertEquals(800, sketch.nImagem.novoMapa.width);
		assertArrayEquals(new int[] { 300, 300 }, sketch.localizacaoLocais[0]);
		assertArrayEquals(new int[] { 500, 200 }, sketch.localizacaoLocais[1]);
		assertEquals(500, sketch.db[1].x, 0);
		assertEquals(200, sketch.db[1].y, 0);
		for (int i = 2; i < sketch.nLocais; i++) {
			assertArrayEquals(new int[] { -200, -200 }, sketch.localizacaoLocais[i]);
		}
		assertEquals(new File(pastaGuardada, "som.mp3").getPath(), sketch.tocas[0].somLocal.getFileName());

		sketch.sl.caminhoLoad = null;
		key('l');
		pick(new File(pastaGuardada, "MyPolis.jpg"));
		assertEquals("Select the POLISphone.xml file\n", closeMessage());
		waitFrames(2);
		assertFalse(sketch.sl.caminhoDecididoLoad);
		assertNull(sketch.sl.caminhoLoad);
	}

	@Test
	public void aSaveMadeOnTheOriginalMapLoads() throws Exception {
		day();
		File som = copyOfData("Bolhao.mp3", "som.mp3");
		sketch.drop.dropFile(som, 78, 109);
		File pastaGuardada = saved("original");
		assertNull(sketch.loadXML(new File(pastaGuardada, "POLISphone.xml").getPath()).getChild("Mapa"));

		load(pastaGuardada);
		waitFrames(5);
		assertEquals(new File(pastaGuardada, "som.mp3").getPath(), sketch.tocas[0].somLocal.getFileName());
	}
}
