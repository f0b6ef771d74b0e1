/*
 * Saves and loads the sketch's layout and checks both ends. A save through the file chooser writes
 * the map image, the dropped sounds and an XML of place ids, positions and sound names into the
 * picked folder. A load, started by setting the loader's paths and flag directly, brings back map,
 * places and sounds. The tests also cover a cancelled save, a refused non-XML pick and the p key's
 * original sounds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.Test;

import processing.data.XML;

public class SaveLoadTest extends SketchTest {

	// A drawn map with balls 1 and 2 dragged onto it and a sound dropped on place 1.
	void drawnMapWithTwoPlaces() throws Exception {
		day();
		click(775, 375);
		drag(774, 15, 300, 300);
		// Ball 1 starts at (774, 41), 26 pixels below ball 0 at (774, 15).
		drag(774, 41, 500, 200);
		// The sound lands on place 0, which the saved idSom of 0 confirms.
		sketch.drop.dropFile(copyOfData("Bolhao.mp3", "som.mp3"), 300, 300);
	}

	// Saves through the real dialog into a new folder.
	File saved(String name) throws Exception {
		File pastaEscolhida = pasta.newFolder(name);
		key('s');
		pick(pastaEscolhida);
		assertEquals("POLISphone saved", closeMessage());
		// The message can close before writing ends, so this waits for both the XML file and the
		// cleared save flag.
		waitUntil(() -> new File(pastaEscolhida, "POLISphone.xml").exists() && !sketch.sl.caminhoDecididoSalvar);
		return pastaEscolhida;
	}

	void load(File pastaGuardada) {
		// Skips the chooser: the sketch reads these paths once the flag is set and clears the flag
		// when the load ends.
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

		// The map is written as an 800 by 600 image.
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
		// Each position carries its place id as idPos, and place 1 sits where it was dragged.
		assertEquals("1", posXs[1].getString("idPos"));
		assertEquals("500", posXs[1].getContent());
		assertEquals("200", posYs[1].getContent());
		XML[] sons = xml.getChildren("Sons");
		assertEquals(1, sons.length);
		assertEquals("0", sons[0].getString("idSom"));
		// Only the dropped sound is listed, under its file name alone, with the id of its place.
		assertEquals("som.mp3", sons[0].getContent());

		// s again, cancelled: nothing is written into the folder of the earlier save.
		assertTrue(ficheiro.delete());
		key('s');
		JFileChooser chooser = dialogWith(JFileChooser.class);
		EventQueue.invokeAndWait(chooser::cancelSelection);
		// The XML was deleted first, so its absence after ten frames shows that the cancelled
		// dialog wrote nothing.
		waitFrames(10);
		assertFalse(ficheiro.exists());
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
		// The loaded sound is the copy in the save folder, not the file that was first dropped.
		assertEquals(new File(pastaGuardada, "som.mp3").getPath(), sketch.tocas[0].somLocal.getFileName());
		// A sound dropped on a loaded place becomes its sound.
		sketch.drop.dropFile(copyOfData("Metro.mp3", "novo.mp3"), 500, 200);
		assertTrue(sketch.tocas[1].somLocal.getFileName().endsWith("novo.mp3"));

		// Cleared so that the null check below shows the refused pick set no path.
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

		// p brings back the original sound, which a later save does not write as the dropped one.
		key('p');
		File depois = saved("depois");
		// Place 0 plays Metro.mp3 again, so neither the sound file nor a Sons entry is written.
		assertFalse(new File(depois, "som.mp3").exists());
		assertNull(sketch.loadXML(new File(depois, "POLISphone.xml").getPath()).getChild("Sons"));

		load(pastaGuardada);
		waitFrames(5);
		assertEquals(new File(pastaGuardada, "som.mp3").getPath(), sketch.tocas[0].somLocal.getFileName());
		// p brings back the original sound of a loaded place too.
		key('p');
		assertTrue(sketch.tocas[0].somLocal.getFileName().endsWith("Metro.mp3"));
	}
}
