/*
 * Runs an interactive sound map: eight places on a map each loop a sound whose volume follows a
 * circle that grows while the mouse moves near the place, and six bench squares each play a sound
 * while hovered. Each draw frame first fades from a night image to the day map once the switch is
 * clicked. It then draws the map, updates circles and volumes, handles benches, copies dragged
 * ball positions into places, and runs the save, load and restore steps. Shared arrays indexed by
 * place (positions, near flags, circle sizes, volumes) tie the Animacao, Toca and Dragball objects
 * together, and -200 coordinates mark a place as off the map. Dropping an image or entering
 * drawing mode hides the places until balls are dragged onto the map, and the s, l and p keys
 * save, load or return to the original layout.
 */
import net.beadsproject.beads.core.AudioContext;
import net.beadsproject.beads.ugens.Gain;
import net.beadsproject.beads.ugens.Glide;
import net.beadsproject.beads.data.Sample;
import net.beadsproject.beads.data.SampleManager;
import net.beadsproject.beads.ugens.SamplePlayer;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.data.XML;

import sojamo.drop.DropEvent;
import sojamo.drop.DropListener;
import sojamo.drop.SDrop;

public class POLISphone extends PApplet {
	
	// numero de locais possiveis POLIS
	int nLocais = 8;
	/**
	 * Number of bench squares; osBancos, localizacaoBancoStatus and the six rectangles in
	 * bancosJardim all have this length.
	 */
	int nBancos= 6;
	// inicializa o som
	AudioContext ac;
	// estabelece a localização dos locais
    int[][] localizacaoLocais = {
        {
		    78, 109        }
        ,
        { 
            213, 339        }
        ,
        { 
	    	340, 478        }
        ,
        { 
	    	620, 428        }
        ,
        { 
	    	571, 198        }
        ,
        { 
	    	666, 71        }
        ,
        { 
	    	359, 118        }
        ,
        { 
	    	69, 535        }              
    };
       
    
    // estabelece a localização dos locais para quando se volta ao mapa original
    int[][] localizacaoLocaisReload = {
        { 
		    78, 109        }
        ,
        { 
            213, 339        }
        ,
        { 
	    	340, 478        }
        ,
        { 
	    	620, 428        }
        ,
        { 
	    	571, 198        }
        ,
        { 
	    	666, 71        }
        ,
        { 
	    	359, 118        }
        ,
        { 
	    	69, 535        }              
    };     
    
    
   
    // variable declarations
    String pathMetro;
    /**
     * Each of these names a file in the data folder, resolved with dataPath when the matching Toca
     * is built in setup.
     */
    String pathPcidade;
    String pathSerralves;
    String pathBatalha;
    String pathSantaCat;
    String pathCasaMusica;
    String pathBolhao;
    String pathRibeira;
    String[] importedStrings = new String[8];
    // define o array dos locais e respectivos sons
    Toca[] tocas = new Toca[nLocais];
    // inicializa o drop
    SDrop drop;
    // varias imagens da interface
    PImage lampiaon;
    /**
     * lampiaooff is shown every night frame until the switch is clicked, lampiaooff1 once as the
     * base of the fade, and lampiaon is faded in over it and becomes the default map.
     */
    PImage lampiaooff;
    PImage lampiaooff1;
    PImage imagemNova;
    PImage ajudaImagem;
    /**
     * Strips drawn at x 740: tira on the original map, tiraD in drawing mode and tiraDD on a
     * dropped or loaded map.
     */
    PImage tira;
    PImage tiraD;
    PImage tiraDD;
    // variavel que indica que está a ser mostrado o ecra de ajuda
    boolean imagemAjudante = false;

    // variavel que indica que houve novo mapa
    boolean tenhonovoMapa = false;
    // inicializa imagem de fundo
    Imagens imagemFundo = new Imagens();
    // inicializa nova imagem quando se faz drag-n-drop
    NovaImagem nImagem;
    // indice de cada local
    int metro = 0;
    /**
     * These indexes address tocas, pathFicOriginais and every per-place array, so their values 0
     * to 7 must stay below nLocais.
     */
    int pCidade = 1;
    int serralves = 2;
    int batalha = 3;
    int santaCat = 4;
    int casaMusica = 5;
    int bolhao = 6;
    int ribeira = 7;
    // estabelecer os bancos e cada posição
    Bancos[] osBancos = new Bancos[nBancos];
    /**
     * True while the mouse lies inside bench i's square, set each frame by bancosJardim.
     */
    boolean[] localizacaoBancoStatus= new boolean[nBancos];
    int tamanhoQuadrado = 50;
    /**
     * Indexes into osBancos for the six benches.
     */
    int banco1 = 0;
    int banco2 = 1;
    int banco3 = 2;
    int banco4 = 3;
    int banco5 = 4;
    int banco6 = 5;
    /**
     * File names in the data folder for the bench sounds.
     */
    String banco11;
    String banco22;
    String banco33;
    String banco44;
    String banco55;
    String banco66;
    

    // inicializa desenhos do modo polis
    Animacao desenhos = new Animacao();
    /**
     * Replaced by a fresh desenhaMapa each time drawing mode is entered, which also replaces the
     * canvas pg.
     */
    desenhaMapa dm;

    // boolean que indica que está no modo desenho POLIS
    boolean modoDesenho = false;

    // variavel que indica que o modo desenho POLIS deve ser reiniciado
    boolean modoDesenhoReset = false;

    // variavel que indica se o rato está perto do local - modo polis
    boolean[] ratoClicado = new boolean[localizacaoLocais.length];
    /**
     * Near flag per place: true while the mouse is within 70 pixels of the place's centre, set by
     * Animacao.verProximidadeRato; ratoClicado is flipped by clicks on near places and drives
     * freezing in pausarCircu.
     */
    boolean[] localizacaoStatus = new boolean[localizacaoLocais.length];

    // variaveis para controlar o tamanho das circunferencias do modo polis
    float[] tamanhoCircu = new float[localizacaoLocais.length];
    /**
     * Diameter of each place's drop target, centred on the place: a place at (78, 109) gets the
     * square from (18, 49) to (138, 169).
     */
    int sizeDropCir = 120;

    /**
     * vol holds the volume derived from circle size in circleDefinition; playSoundsDrawAnimations
     * copies it into volLocal, which Toca reads and may zero.
     */
    float[] volLocal = new float[localizacaoLocais.length];
    float[] vol = new float[localizacaoLocais.length];
    // inidicador que houve novo mapa
    boolean houvenovoMapa = false;

    // inicia a noite no modo interruptor
    boolean noite = true;

    // opacidade inicial da imagem de dia
    float bg = 0.1f;

    // estabelece que a luz deve ser ligada
    boolean forca = false;

    // variabel para definir se se desliga o interruptor ou liga-o
    boolean onImagemInterruptor = true;

    // inicializa o XML
    XML xml;
    // inicializa a classe que vai lidar com o XML
    SaveLoad sl;
    // indica os path originais ficheiros na aplicação quando não existe nenhum ficheiro
    String[] pathFicOriginais = new String[nLocais];

    // inicializa a classe drag (arrastar)
    Dragball[] db = new Dragball[nLocais];
    // variavel que indica quando a tecla deve ser largada (s ou l)
    boolean teclaLargada = false;
    // superficie de desenho do modo desenho
    PGraphics pg;

    public void setup() {
        size(800, 600);
        smooth();

        // define classe drop para lidar com os drag-n-drop
        drop = new SDrop(this);

        // Created before any Bancos or Toca, whose constructors build their players and gains on
        // this context and add them to its output.
        ac = new AudioContext();
        ac.start();

        pathMetro = "Metro.mp3";
        pathPcidade = "parquedacidade.mp3";
        pathSerralves = "Serralves.mp3";
        pathBatalha = "Batalha.mp3";
        pathSantaCat = "SantaCatarina.mp3";
        pathCasaMusica = "CasaMusica.mp3";
        pathBolhao = "Bolhao.mp3";
        pathRibeira = "Ribeira.mp3";


        // Kept apart from the path fields so p can reload each place's original sound after a drop
        // or load replaced it.
        pathFicOriginais[metro] = "Metro.mp3";
        pathFicOriginais[pCidade] = "parquedacidade.mp3";
        pathFicOriginais[serralves] = "Serralves.mp3";
        pathFicOriginais[batalha] = "Batalha.mp3";
        pathFicOriginais[santaCat] = "SantaCatarina.mp3";
        pathFicOriginais[casaMusica] = "CasaMusica.mp3";
        pathFicOriginais[bolhao] = "Bolhao.mp3";
        pathFicOriginais[ribeira] = "Ribeira.mp3";


        banco11 = "banco1.mp3";
        banco22 = "banco2.mp3";
        banco33 = "banco3.mp3";
        banco44 = "banco4.mp3";
        banco55 = "banco5.mp3";
        banco66 = "banco6.mp3";

        // Bench centres here must match the rectangles in bancosJardim, which decide hover
        // highlighting.
        osBancos[banco1] = new Bancos(banco11, 363, 188, tamanhoQuadrado);
        osBancos[banco2] = new Bancos(banco22, 491, 523, tamanhoQuadrado);
        osBancos[banco3] = new Bancos(banco33, 50, 42, tamanhoQuadrado);
        osBancos[banco4] = new Bancos(banco44, 177, 494, tamanhoQuadrado);
        osBancos[banco5] = new Bancos(banco55, 509, 42, tamanhoQuadrado);
        osBancos[banco6] = new Bancos(banco66, 713, 179, tamanhoQuadrado);

        lampiaon = loadImage("sonodia.jpg");
        lampiaooff = loadImage("sononoite.jpg");
        lampiaooff1 = loadImage("sononoite1.jpg");
        ajudaImagem = loadImage("sonoHelp.jpg");

        tira = loadImage("tira.jpg");
        tiraD = loadImage("tiraD.jpg");
        tiraDD = loadImage("tiraDD.jpg");

        // define a classe nova imagem
        nImagem = new NovaImagem(lampiaon);
        drop.addDropListener(nImagem);

        // Each place starts at its entry in localizacaoLocais with a 120-pixel drop target and its
        // index, which Toca uses to read tamanhoCircu and volLocal.
        tocas[metro] = new Toca(localizacaoLocais[metro][0], localizacaoLocais[metro][1], sizeDropCir, metro, pathMetro);
        tocas[pCidade] = new Toca(localizacaoLocais[pCidade][0], localizacaoLocais[pCidade][1], sizeDropCir, pCidade,pathPcidade);
        tocas[serralves] = new Toca(localizacaoLocais[serralves][0], localizacaoLocais[serralves][1], sizeDropCir, serralves, pathSerralves);
        tocas[batalha] = new Toca(localizacaoLocais[batalha][0], localizacaoLocais[batalha][1], sizeDropCir, batalha, pathBatalha);
        tocas[santaCat] = new Toca(localizacaoLocais[santaCat][0], localizacaoLocais[santaCat][1], sizeDropCir, santaCat, pathSantaCat);
        tocas[casaMusica] = new Toca(localizacaoLocais[casaMusica][0], localizacaoLocais[casaMusica][1], sizeDropCir, casaMusica, pathCasaMusica);
        tocas[bolhao] = new Toca(localizacaoLocais[bolhao][0], localizacaoLocais[bolhao][1], sizeDropCir, bolhao, pathBolhao);
        tocas[ribeira] = new Toca(localizacaoLocais[ribeira][0], localizacaoLocais[ribeira][1], sizeDropCir, ribeira, pathRibeira);


        for (int i = 0; i < nLocais; i++) {
            // define os locais como drop listeners
            drop.addDropListener(tocas[i]);
        }
        
        // define a classe desenha o mapa
        dm = new desenhaMapa();
        // define a classe de grava e abrir ficheiros toca
        sl = new SaveLoad();
        // posiçao original dos dragball
        for (int i = 0; i < nLocais; i++) {
            // Balls sit in a column at x 774 in the strip, 26 pixels apart: ball 0 at y 15 and
            // ball 7 at y 197, labelled 1 to 8.
            db[i] = new Dragball(774, 26 * i + 15, 20, (i + 1));
        }        

    }
    
    /**
     * Opens an XML file chooser on the calling thread, printing a step number to the console
     * before and after each call; the returned selection is not assigned.
     */
    public void merda() {
     println("1");
  JFileChooser chooser = new JFileChooser();
  println("2");
  FileNameExtensionFilter filter = new FileNameExtensionFilter(
      "XML File", "xml");
  println("3");
  chooser.setFileFilter(filter);
  println("4");
  chooser.showOpenDialog(null);
  println("5");
  chooser.getSelectedFile();
  println("6");
 }

    public void draw() {
        // Night phase: until the switch is clicked only lampiaooff is shown.
        if (noite) {
            if (!forca) {
                image(lampiaooff, 0, 0);
            }
            if (forca) {
                // On the first fade frame the window is cleared and lampiaooff1 drawn once; later
                // frames are not cleared, so each tinted copy of lampiaon layers over the last.
                if (onImagemInterruptor) {
                    background(0);
                    image(lampiaooff1, 0, 0);
                    onImagemInterruptor = false;
                }
                tint(255, bg);
                image(lampiaon, 0, 0);
                // bg starts at 0.1 and rises by 2 per frame, so it first exceeds 255 at 256.1,
                // after 128 increments, and the day code below runs in that same frame.
                if (bg > 255) {
                    noite = false;
                }
                bg += 2;
            }
        }

        if (!noite) {
            // Draw order matters: the map covers the previous frame, then circles and sounds,
            // benches and ball positions, and correProcesso runs before the strip is drawn.
            imagemFundo.imagemActual();
            nImagem.iluminaLocal();
            playSoundsDrawAnimations();
            // Benches are neither highlighted nor played while the help screen is shown.
            if(!imagemAjudante){
            bancosJardim();
           }
            actualizarTudo();

            if(!imagemAjudante){
                sl.correProcesso();
            }

            // The strip image shows the mode; balls are drawn and dragged only in drawing mode or
            // on a dropped or loaded map.
            if (!modoDesenho && !houvenovoMapa) {
                image(tira, 740, 0);
            } else if (modoDesenho) {
                image(tiraD, 740, 0);
                bolas();
            } else if (houvenovoMapa) {
                image(tiraDD, 740, 0);
                dm.dragThing();
                 bolas();
            }
           
            // resetLocais runs last because bolas, called above, reads the same one-frame flags to
            // send balls back to the strip before they are cleared.
            resetLocais();
        }
    }
    
     public void mousePressed() {
       // Help button at the strip's bottom, active only when neither drawing mode nor a dropped or
       // loaded map is on.
       if (mouseX >= 747 && mouseX <= 795 && mouseY >= 552 && mouseY < 596 && mousePressed && !modoDesenho && !houvenovoMapa){
          imagemAjudante = !imagemAjudante;
       }
        // The drawing-mode button starts a blank canvas and sets modoDesenhoReset, so this frame's
        // resetLocais hides all places.
        if (mouseX >= 758 && mouseX <= 792 && mouseY >= 362 && mouseY < 391 && mousePressed && !imagemAjudante) {
            dm = new desenhaMapa();
            modoDesenho = true;
            modoDesenhoReset = true;
        }
      
        // && binds tighter than ||, so in drawing mode balls can always be grabbed, while on a
        // dropped or loaded map they can only when portoPhoneMode is off.
        if (modoDesenho || houvenovoMapa && !sl.portoPhoneMode) {
            // se for true começa o dragging
            for (int i = 0; i < nLocais; i++) {
                db[i].clicked(mouseX, mouseY);
            }
        }
    }

    public void mouseReleased() {
        // Releasing leaves any dragged ball where it is and turns circle drawing and sound updates
        // back on; dragThing had turned them off while a ball moved.
        if (modoDesenho || houvenovoMapa) {
            // Quit dragging
            for (int i = 0; i < nLocais; i++) {
                db[i].stopDragging();
            }
            dm.desenhaCircu = true;
        }
    }

    public void keyReleased() {
        // teclaLargada stops saveTudo from opening a second dialog for the same key; clearing
        // restart here limits a p press to the frames before its release.
        teclaLargada = true;
        sl.restart = false;
    }


    public void keyPressed() {
        teclaLargada = false;
        // p returns to the original layout: circles shrink to zero and unfreeze, and drop targets
        // move back to the coordinates in localizacaoLocaisReload, which resets and drags never
        // overwrite; restart makes modoPortophone reload map, positions and sounds.
        if (key == 'p') {
            sl.restart = true;
            for (int i = 0; i < nLocais; i++) {
                desenhos.clickPlace[i] = false;
                tamanhoCircu[i] = 0;
                tocas[i].setTargetRect(localizacaoLocaisReload[i][0] - (sizeDropCir * .5f), localizacaoLocaisReload[i][1] - (sizeDropCir * .5f), sizeDropCir, sizeDropCir);
                tocas[i].locX = localizacaoLocaisReload[i][0];
                tocas[i].locY = localizacaoLocaisReload[i][1];
            }
        }
     
      // Space flips the teclaSpace flag of every place.
      if(key==' ')  {
            for (int i = 0; i < nLocais; i++) {
               teclaSpace[i] = !teclaSpace[i];
            }
        }    
    }
    
      
    public void mouseClicked() {
        for (int i = 0; i < localizacaoLocais.length; i++) {
            // Clicks with a key held are ignored; otherwise each place within 70 pixels has its
            // click flag flipped, so two near places both change.
            if (localizacaoStatus[i] && !keyPressed) {
                ratoClicado[i] = !ratoClicado[i];
            }
        }
        
        // The switch area only works during the night phase; onImagemInterruptor makes draw paint
        // the fade base image once.
        if (noite && mouseX >= 738 && mouseX <= 791 && mouseY >= 491 && mouseY < 562 ) {
            forca = true;
            onImagemInterruptor = true;
          }
        // On the help screen either of two round buttons opens a web page in the browser, and the
        // stored mouse position is then set to the corner.
        if(imagemAjudante && (mouseX >= 160 && mouseX <= 205 && mouseY >= 369 && mouseY < 414 || (mouseX >= 554 && mouseX <= 598 && mouseY >= 369 && mouseY < 413)) ){
         link("http://www.author-site.example/Software/Polisphone.html");
         mouseX= 0;
         mouseY= 0;
        }
        
    }

    public void playSoundsDrawAnimations() {
        // Runs only while no ball is being dragged (desenhaCircu); proximity must be computed
        // before circunferencias reads it, and volumes are copied into volLocal before each Toca
        // reads them.
        if (tocas.length > 0 && dm.desenhaCircu) {

            desenhos.verProximidadeRato();
            desenhos.circunferencias();

            for (int i = 0; i < localizacaoLocais.length; i++) {
                volLocal[i] = vol[i];
                tocas[i].tocarSons();
            }
        }
    }

    public void resetLocais() {
        if (tenhonovoMapa || modoDesenhoReset) {
            for (int i = 0; i < nLocais; i++) {
                // A zero-sized target at -200 cannot receive drops, and -200 in localizacaoLocais
                // is the off-map mark that continuarSalvar checks before writing an ID or
                // position.
                tocas[i].setTargetRect(-200, -200, 0, 0);
                tocas[i].locX = -200;
                tocas[i].locY = -200;
                desenhos.clickPlace[i] = false;
                for (int j = 0; j < 2; j++) {
                    localizacaoLocais[i][j] = -200;
                }
            }
        }
        // Both flags last one frame: they are cleared here whether or not they were set.
        tenhonovoMapa = false;
        modoDesenhoReset = false;
    }

    public void bolas() {
        // faz a coisa arrastar
        if (modoDesenho || houvenovoMapa && !sl.portoPhoneMode) {
            for (int i = 0; i < nLocais; i++) {
                db[i].rollover(mouseX, mouseY);
                db[i].drag(mouseX, mouseY);
                db[i].display();
            }
        }

        // esconder os dragball
        if (modoDesenhoReset || tenhonovoMapa) {
            for (int i = 0; i < nLocais; i++) {
                // Returns ball i to its strip slot, by the same formula as setup.
                db[i].x = 774;
                db[i].y = 26 * i + 15;
            }
        }
    }

    public void actualizarTudo() {
        if (houvenovoMapa || modoDesenho) {
            for (int i = 0; i < nLocais; i++) {
                // Only balls being dragged move their place; for a ball at (400, 300) the drop
                // target becomes the 120-pixel square from (340, 240).
                if (db[i].dragging) {
                    localizacaoLocais[i][0] = (int) db[i].x;
                    localizacaoLocais[i][1] = (int) db[i].y;
                    tocas[i].setTargetRect(db[i].x - (sizeDropCir * .5f), db[i].y - (sizeDropCir * .5f), sizeDropCir, sizeDropCir);
                    tocas[i].locX = (int) db[i].x;
                    tocas[i].locY = (int) db[i].y;
                }
            }
        }
    }
   
 /**
  * A bench sound: one sample played through a fixed 0.6 gain, paused and rewound whenever the
  * mouse is outside its square, so each new hover starts from the beginning.
  */
 class Bancos {
     
        Sample somLocal;
        SamplePlayer player;
        Glide volume;
        Gain g;
        String ficheiroInicios;
        int x, y, tamanho;
        boolean silenciar = true;
        boolean pausa = false;

        Bancos(String ficheiroInicios, int x, int y, int tamanho) {
         
            this.ficheiroInicios = ficheiroInicios;
            this.x = x;
            this.y = y;
            this.tamanho = tamanho;
            
            
            somLocal = SampleManager.sample(dataPath(this.ficheiroInicios));
            player = new SamplePlayer(ac, somLocal);
                        player.setSample(somLocal);
                        // Kill-on-end off keeps the player alive after the sample ends so it can
                        // be rewound and replayed; it is started at position 0 and paused at once,
                        // so the bench is silent until segue unpauses it.
                        player.setKillOnEnd(false);
                        player.setToEnd();
                        g = new Gain(ac, 2, .6f);
                        g.addInput(player);
                        player.start(0);
                        player.pause(true);
                        
                      ac.out.addInput(g);
                        
        }

         /**
          * Hover state must be computed by segue before doIt pauses or plays.
          */
         public void banquinhos() {
           segue();
           doIt();
        }
      
         public void doIt(){
           if(silenciar){
                 player.pause(true);
                 pausa = true;
             }
             else if(!silenciar){
                 player.pause(false);
                 pausa = false;
             }
             
            // While paused the position is reset every frame, so leaving and re-entering the
            // square restarts the sound.
            if(pausa){
                player.reset();
            }
         }
        
        
       public void segue(){
            // The three clauses reduce to: mouse inside the square, and either the help screen
            // hidden or portoPhoneMode on. The square is centred on (x, y) with half-side tamanho
            // / 2, for the first bench x from 338 to 388 and y from 163 to 213, edges excluded.
            if(mouseX > x - (tamanho * .5f) &&  mouseY > y - (tamanho * .5f) && mouseX < x + (tamanho * .5f) && mouseY < y + (tamanho * .5f) && !imagemAjudante && houvenovoMapa || mouseX > x - (tamanho * .5f) &&  mouseY > y - (tamanho * .5f) && mouseX < x + (tamanho * .5f) && mouseY < y + (tamanho * .5f) && !imagemAjudante && !houvenovoMapa || mouseX > x - (tamanho * .5f) &&  mouseY > y - (tamanho * .5f) && mouseX < x + (tamanho * .5f) && mouseY < y + (tamanho * .5f) && sl.portoPhoneMode){
                    silenciar = false;
                    
              }else{
                    silenciar = true;
               }
          
        }
    }


   /**
    * Bench rectangles repeat the centres given to Bancos in setup, each with side tamanhoQuadrado.
    */
   public void bancosJardim(){
       // estabelecer os bancos e cada posição no mapa original (se a condição for verdadeira)
       int[][] bancoRects = {
        { 
		    363, 188, tamanhoQuadrado}
        ,
        { 
            491, 523, tamanhoQuadrado}
        ,
        { 
	    	50, 42, tamanhoQuadrado}
        ,
        { 
	    	177, 494, tamanhoQuadrado}
        ,
        { 
	    	509, 42, tamanhoQuadrado}
        ,
        { 
	    	713, 179, tamanhoQuadrado}
                     
    };
    
    // Hover flags update only on the original map or in portoPhoneMode; otherwise they keep their
    // last values.
    if(!imagemAjudante && !modoDesenho && !houvenovoMapa || sl.portoPhoneMode){
        
      for (int i = 0; i < nBancos; i++) {
        // Integer division gives a half-side of 25, so the first bench counts as hovered for x
        // strictly between 338 and 388.
        if (mouseX > (bancoRects[i][0] - (bancoRects[i][2]/2)) && mouseX < bancoRects[i][0] + bancoRects[i][2]/2 && mouseY > bancoRects[i][1] - bancoRects[i][2]/2 && mouseY < bancoRects[i][1] + bancoRects[i][2]/2) {
            localizacaoBancoStatus[i] = true;
        } else {
            localizacaoBancoStatus[i] = false;
           }
    }
    
     for (int i = 0; i < nBancos; i++) {
      if( (!imagemAjudante && !houvenovoMapa || sl.portoPhoneMode) && localizacaoBancoStatus[i]){
            stroke(0);
            strokeWeight(3);
            fill(100, 200, 50, 50);
            // The highlight square is drawn around the mouse, not the bench, once per hovered
            // bench.
            rect( mouseX - (tamanhoQuadrado/2), mouseY - (tamanhoQuadrado/2), tamanhoQuadrado, tamanhoQuadrado); 
            noStroke();
        }
     } 
    
      // Every bench runs its own hover test each frame, so its playback does not depend on the
      // flags above.
      for (int i = 0; i < nBancos; i++) {
       osBancos[i].banquinhos();
     }
     
  }
  }

    /**
     * Holds the drawing-mode canvas and the flags that stop drawing and circle updates while a
     * ball is being dragged.
     */
    class desenhaMapa {

        boolean desenha = true;
        boolean desenhaCircu = true;

        desenhaMapa() {
            // Sizes the shared canvas pg to the window.
            pg = createGraphics(width, height);
            // A canvas that was never drawn has no pixels for image() to show.
            pg.beginDraw();
            pg.endDraw();
            background(255);
        }

        public void desenho() {
            // The window is cleared every frame and the canvas redrawn over it, so strokes persist
            // only in pg.
            background(255);
            dragThing();
            // desenha was cleared by dragThing just above if any ball is being dragged, so moving
            // a ball draws no line.
            if (mousePressed && desenha) {
                pg.beginDraw();
                // Stroke weight follows horizontal mouse speed; map does not clamp, so a 25-pixel
                // move gives about 5 and moves past 50 pixels give weights above 10.
                int espessura = (int) map(abs(mouseX - pmouseX), 1, 50, 1, 10);
                pg.stroke(100, 255, 40);
                pg.strokeWeight(espessura);
                pg.line(mouseX, mouseY, pmouseX, pmouseY);
                pg.noStroke();
                pg.endDraw();
            }

            image(pg, 0, 0);
            // Re-enabled every frame; only a drag in progress turns it off.
            desenha = true;

        }

        //este metodo é chamado para parar de desemhar quando se arrasta a bola
        public void dragThing() {
            // desenhaCircu stays false after the drag ends until mouseReleased sets it back.
            for (int i = 0; i < nLocais; i++) {
                if (db[i].dragging) {
                    desenha = false;
                    desenhaCircu = false;
                }
            }
        }
    }

    /**
     * A numbered handle that positions one place when dragged; the offsets keep the grab point
     * under the mouse.
     */
    class Dragball {
        boolean dragging = false;
        boolean rollover = false;
        float x, y, s, offsetX, offsetY;
        String index;

        Dragball(float x, float y, float s, int i) {
            this.x = x;
            this.y = y;
            this.s = s;
            this.index = str(i);
            offsetX = 0;
            offsetY = 0;
        }

        // Method to display
        public void display() {
            stroke(0);
            if (dragging) {
                fill(80);
            } else if (rollover) {
                fill(130);
            } else {
                fill(175, 200);
            }
            stroke(0, 200, 10);
            strokeWeight(2);
            ellipse(x, y, s, s);
            fill(0);
            textAlign(CENTER);
            text(index, x, y + 5);
            noFill();
        }

        // Method to determine if clicked
        public void clicked(int mx, int my) {
            // Hit test is the circle of radius s / 2, 10 pixels for these balls; the offset from
            // mouse to centre is kept so the ball does not jump to the cursor.
            if (dist(mx, my, x, y) < s / 2) {
                dragging = true;
                offsetX = x - mx;
                offsetY = y - my;
            }
        }

        // Method to determine if mouse over
        public void rollover(int mx, int my) {
            if (dist(mx, my, x, y) < s / 2) {
                rollover = true;
            } else {
                rollover = false;
            }
        }

        // Stop dragging
        public void stopDragging() {
            dragging = false;
        }

        // Drag
        public void drag(int mx, int my) {
            if (dragging) {
                x = mx + offsetX;
                y = my + offsetY;
            }
        }
    }

    /**
     * Chooses what covers the window each frame from the help and drawing flags.
     */
    class Imagens {

        public void imagemActual() {
            if (!imagemAjudante && !modoDesenho) {
                // nImagem's map is the day image until an image is dropped or loaded, and is
                // stretched to the window.
                image(nImagem.novoMap(), 0, 0, width, height);
            }
            if (imagemAjudante) {
                image(ajudaImagem, 0, 0, width, height);
            }

            // Drawing mode wins over the other modes: it clears the restore and new-map flags on
            // each frame it is on.
            if (modoDesenho) {
                dm.desenho();
                sl.portoPhoneMode = false;
                houvenovoMapa = false;
            }
        }
    }

    /**
     * Drop target for a new map image in the strip; a glow shows while a drag hovers over it.
     */
    class NovaImagem extends DropListener {

        int transparencia = 0;
        PImage novoMapa;
        String caminhoImagem;

        NovaImagem(PImage novoMapa) {
            this.novoMapa = novoMapa;
            transparencia = 0;
            setTargetRect(763, 429, 30, 30);
        }

        public void dropEnter() {
            transparencia = 90;
        }

        public void dropLeave() {
            transparencia = 0;
        }

        public void dropEvent(DropEvent event) {

            if (event.isImage()) {
                caminhoImagem = event.toString();
                novoMapa = event.loadImage();
                modoDesenho = false;
                // tenhonovoMapa is a one-frame signal that hides places and balls; houvenovoMapa
                // stays on and selects the dragging strip.
                tenhonovoMapa = true;
                houvenovoMapa = true;
                sl.portoPhoneMode = false;
            }
        }

        public PImage novoMap() {
            return novoMapa;
        }

        public void iluminaLocal() {
            noStroke();
            // Alpha 0 outside a hover, so the glow is invisible then.
            fill(0, 255, 255, transparencia);
            ellipse(781, 441, 40, 40);
        }
    }
 
    /**
     * Per-place flags flipped together by the space bar.
     */
    boolean[] teclaSpace = new boolean[nLocais]; 

    /**
     * Grows, shrinks and freezes a circle per place from mouse speed and clicks, draws it, and
     * turns its size into a volume from 0 to 1.
     */
    class Animacao {

        /**
         * Radius in pixels within which the mouse counts as near a place.
         */
        int distToCentre = 70;
        // variavel que indica a velocidade do rato quando está perto do local - modo polis
        float velRato[] = new float[nLocais];
        // variaveis para controlar o tamanho das circunferencias do modo polis
        int tamanhoMaxCircu = 150;
        int tamanhoMinCircu = 0;
        /**
         * Each frame near a moving mouse, size grows by 3 and then shrinks by 0.7, a net 2.3; with
         * the cap of 150 it settles at 149.3, a volume of about 0.995.
         */
        int amountToGrow = 3;
        float amountToShrink = 0.7f;
        float thresholdMouseMovementGrow = 0.4f;
        float thresholdMouseMovementShrink = 0.2f;
        // sempre que rato clicar perto do local - modo polis
        boolean[] clickPlace = new boolean[nLocais];
        /**
         * Last spot where a circle followed the mouse; a frozen or inactive circle stays drawn
         * there.
         */
        int relx[] = new int[nLocais];
        int rely[] = new int[nLocais];


        Animacao() {
            // Reads the starting positions, which are set before this field initialiser runs since
            // the arrays are declared above.
            for (int i = 0; i < localizacaoLocais.length; i++) {
                clickPlace[i] = false;
                relx[i] = localizacaoLocais[i][0];
                rely[i] = localizacaoLocais[i][1];
            }
        }

        public void verProximidadeRato() {
            for (int i = 0; i < localizacaoLocais.length; i++) {
                // Near means Euclidean distance of 70 pixels or less; a place at -200 is never
                // near a mouse inside the window.
                if (sqrt(pow(mouseX - localizacaoLocais[i][0], 2) + pow(mouseY - localizacaoLocais[i][1], 2)) <= distToCentre) {
                    localizacaoStatus[i] = true;
                } else {
                    localizacaoStatus[i] = false;
                }
            }
        }

        public void circunferencias() {
            for (int i = 0; i < localizacaoLocais.length; i++) {

                if (!imagemAjudante) {
                    if (localizacaoStatus[i]) {
                        // Speed is the pixel distance since the last frame, truncated to int, then
                        // scaled by one tenth: a 20-pixel move gives 2, and moves of 5 pixels or
                        // more pass the grow threshold of 0.4.
                        velRato[i] = (int) sqrt(sq(mouseX - pmouseX) + sq(mouseY - pmouseY));
                        velRato[i] = map(velRato[i], 0, 100, 0, 10);
                        pausarCircu();

                        if (velRato[i] > thresholdMouseMovementGrow && !clickPlace[i]) {
                            tamanhoCircu[i] = tamanhoCircu[i] + amountToGrow;
                            if (tamanhoCircu[i] > tamanhoMaxCircu) {
                                tamanhoCircu[i] = tamanhoMaxCircu;
                            }
                        }

                        if (clickPlace[i]) {
                            tamanhoCircu[i] = tamanhoCircu[i];
                        }
                    }

                    if (!clickPlace[i]) {
                        // A circle that is not frozen shrinks by 0.7 whenever its size is above 0,
                        // near or not, and snaps to 0 once it drops below 1.
                        if (velRato[i] < thresholdMouseMovementShrink && localizacaoStatus[i] || tamanhoCircu[i] > 0) {
                            tamanhoCircu[i] = tamanhoCircu[i] - amountToShrink;
                            if (tamanhoCircu[i] < tamanhoMinCircu + 1) {
                                tamanhoCircu[i] = tamanhoMinCircu;
                            }
                        }
                    }
                    circleDefinition();
                }
            }
        }

        // verifica - modo desenho - circunferencias
        public void pausarCircu() {
            for (int i = 0; i < localizacaoLocais.length; i++) {
                // Freezing needs the click flag, the mouse near and a size above 10; once the
                // click flag is cleared, the circle unfreezes only when the mouse is near again.
                if (ratoClicado[i] == true && localizacaoStatus[i] && tamanhoCircu[i] > 10) {
                    clickPlace[i] = true;
                }
                if (ratoClicado[i] == false && localizacaoStatus[i]) {
                    clickPlace[i] = false;
                }
            }
        }

        // circunferencias - modo desenho
        public void circleDefinition() {
            // In drawing mode or on a dropped or loaded map outside portoPhoneMode circles sit on
            // their places; otherwise an active circle follows the mouse and its spot is
            // remembered in relx and rely.
            for (int i = 0; i < localizacaoLocais.length; i++) {
                if (localizacaoStatus[i] && !clickPlace[i]) {
                    if (modoDesenho && !sl.portoPhoneMode || houvenovoMapa && !sl.portoPhoneMode) {
                        fill(5, 50);
                        stroke(0);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i], tamanhoCircu[i]);
                        fill(255);
                        // The inner disc jitters each frame, since casting random(-2, 2) to int
                        // gives -1, 0 or 1.
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .3f + (int) random(-2, 2), tamanhoCircu[i] * .3f + (int) random(-2, 2));
                        fill(0);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .05f, tamanhoCircu[i] * .05f);

                        noFill();
                        stroke(90);
                        strokeWeight(6);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .4f, tamanhoCircu[i] * .4f);
                        strokeWeight(0.2f);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i], tamanhoCircu[i]);
                        stroke(100);
                        strokeWeight(1);
                        noFill();
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .35f, tamanhoCircu[i] * .35f);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .6f, tamanhoCircu[i] * .6f);
                    } else {

                        fill(5, 50);
                        stroke(0);
                        ellipse(mouseX, mouseY, tamanhoCircu[i], tamanhoCircu[i]);
                        fill(255);
                        ellipse(mouseX, mouseY, tamanhoCircu[i] * .3f + (int) random(-2, 2), tamanhoCircu[i] * .3f + (int) random(-2, 2));
                        fill(0);
                        ellipse(mouseX, mouseY, tamanhoCircu[i] * .05f, tamanhoCircu[i] * .05f);

                        noFill();
                        stroke(90);
                        strokeWeight(6);
                        ellipse(mouseX, mouseY, tamanhoCircu[i] * .4f, tamanhoCircu[i] * .4f);
                        strokeWeight(0.2f);
                        ellipse(mouseX, mouseY, tamanhoCircu[i], tamanhoCircu[i]);
                        stroke(100);
                        strokeWeight(1);
                        noFill();
                        ellipse(mouseX, mouseY, tamanhoCircu[i] * .35f, tamanhoCircu[i] * .35f);
                        ellipse(mouseX, mouseY, tamanhoCircu[i] * .6f, tamanhoCircu[i] * .6f);

                        relx[i] = mouseX;
                        rely[i] = mouseY;
                    }
                } else {
                    if (modoDesenho && !sl.portoPhoneMode || houvenovoMapa && !sl.portoPhoneMode) {
                        // Inactive or frozen circles use a fainter fill and hide the inner disc
                        // until size passes 10.
                        fill(5, 15);
                        stroke(0);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i], tamanhoCircu[i]);
                        fill(255);
                        if (tamanhoCircu[i] > 10) {
                            ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .3f + (int) random(-2, 2), tamanhoCircu[i] * .3f + (int) random(-2, 2));
                        }
                        fill(0);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .05f, tamanhoCircu[i] * .05f);

                        noFill();
                        stroke(90);
                        strokeWeight(6);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .4f, tamanhoCircu[i] * .4f);
                        strokeWeight(0.2f);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i], tamanhoCircu[i]);
                        stroke(100);
                        strokeWeight(1);
                        noFill();
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .35f, tamanhoCircu[i] * .35f);
                        ellipse(localizacaoLocais[i][0], localizacaoLocais[i][1], tamanhoCircu[i] * .6f, tamanhoCircu[i] * .6f);
                    } else {
                        fill(5, 15);
                        stroke(0);
                        ellipse(relx[i], rely[i], tamanhoCircu[i], tamanhoCircu[i]);
                        fill(255);
                        if (tamanhoCircu[i] > 10) {
                            ellipse(relx[i], rely[i], tamanhoCircu[i] * .3f + (int) random(-2, 2), tamanhoCircu[i] * .3f + (int) random(-2, 2));
                        }
                        fill(0);
                        ellipse(relx[i], rely[i], tamanhoCircu[i] * .05f, tamanhoCircu[i] * .05f);

                        noFill();
                        stroke(90);
                        strokeWeight(6);
                        ellipse(relx[i], rely[i], tamanhoCircu[i] * .4f, tamanhoCircu[i] * .4f);
                        strokeWeight(0.2f);
                        ellipse(relx[i], rely[i], tamanhoCircu[i], tamanhoCircu[i]);
                        stroke(100);
                        strokeWeight(1);
                        noFill();
                        ellipse(relx[i], rely[i], tamanhoCircu[i] * .35f, tamanhoCircu[i] * .35f);
                        ellipse(relx[i], rely[i], tamanhoCircu[i] * .6f, tamanhoCircu[i] * .6f);
                    }
                }

                // Volume is size over the maximum, so 75 gives 0.5; negative sizes give 0.
                if (tamanhoCircu[i] >= 0) {
                    vol[i] = map(tamanhoCircu[i], 0, tamanhoMaxCircu, 0f, 1f);
                } else if (tamanhoCircu[i] < 0) {
                    vol[i] = 0;
                }
            }
        }
    }

    /**
     * Runs the save, load and restore steps from the draw thread; file dialogs run on the Swing
     * thread and hand their results back through flags read on later frames.
     */
    class SaveLoad {
  
        /**
         * Set by the dialog thread after sound files are written; continuarSalvar then writes the
         * image and XML and clears it.
         */
        boolean caminhoDecididoSalvar;
        boolean caminhoDecididoLoad;
        /**
         * Set by p and cleared on key release and after each modoPortophone call.
         */
        boolean restart = false;
        /**
         * On after a p restore: benches sound even with the help check, and balls cannot be
         * dragged; drawing mode, an image drop, a save or a load turns it off.
         */
        boolean portoPhoneMode = false;
        String caminhoGuardar;
        String caminhoLoad;
        String caminhoLoadSons;
        String selectionSaveS;
        SampleManager tiraSamples;
        SampleManager meteSamples;
        File selection;
        File selectionSave;


        /**
         * The key test uses the last key pressed and teclaLargada: each press schedules one
         * dialog, since teclaLargada is set right after scheduling and only cleared by the next
         * press.
         */
        public void saveTudo() {
            // GUARDA IMAGEM E SOM
            if (!teclaLargada && key == 's' && !imagemAjudante) {
                //local onde e como se grava a informação
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        // a cancelled dialog must not save again into the folder of an earlier save
                        selectionSave = null;
                        try {
                            JFileChooser chooser = new JFileChooser();
                            // The dialog starts in the working directory and accepts only folders.
                            chooser.setCurrentDirectory(new File("."));
                            chooser.setDialogTitle("Save POLISphone");
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                            chooser.setAcceptAllFileFilterUsed(false);

                            if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                                selectionSave = chooser.getSelectedFile();

                                println(selectionSave + " " + 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (selectionSave != null) {
                            sl.caminhoGuardar = selectionSave.getPath();
                            println(sl.caminhoGuardar + " " + 2);

                            // Only places holding a dropped or loaded sound have their sample
                            // written, under its file name, into the chosen folder; each failure
                            // shows a warning and the loop goes on.
                            for (int i = 0; i < nLocais; i++) {
                                if (tocas[i].entrouFicheiro) {
                                    String s = sl.caminhoGuardar + System.getProperty("file.separator") + tocas[i].nomeFicheiro;
                                    println(s + " " + 3);
                                    try {
                                        tocas[i].somLocal.write(s);
                                    } catch (Exception e) {
                                        JOptionPane.showMessageDialog(frame, "Ups!\nNo sound(s) file saved \n", "Try again, please!", JOptionPane.WARNING_MESSAGE);
                                    }
                                }
                                
                            }
                            // Hands the rest of the save to continuarSalvar on a later frame.
                            sl.caminhoDecididoSalvar = true;
                            keyPressed = false;
                            JOptionPane.showMessageDialog(frame, "POLISphone saved", "", JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                });
                teclaLargada = true;
            }
            // LOAD IMAGEM E SOM
            if (!teclaLargada && key == 'l' && !imagemAjudante) {
                //local onde e como se procura a informação
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            JFileChooser chooser = new JFileChooser();
                            FileNameExtensionFilter filter = new FileNameExtensionFilter(
                                    "XML File", "xml");
                            chooser.setFileFilter(filter);

                            // The open dialog lists XML files; a non-XML selection only shows a
                            // warning.
                            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                                selection = chooser.getSelectedFile();

                                if (selection == null) {
                                    JOptionPane.showMessageDialog(frame, "Não foi selecionado o ficheiro PolisPHONE.xml\nDeve selecionar um ficheiro PolisPHONE.xml\n", "ATENÇÃO", JOptionPane.WARNING_MESSAGE);
                                } else if (selection.isFile()) {
                                    // used to determine if this is the file type we are looking for
                                    if (selection.getAbsolutePath().endsWith(".xml")) {
                                        // The XML's folder is kept because the map and sounds are
                                        // loaded relative to it.
                                        sl.caminhoLoad = selection.getAbsolutePath();
                                        sl.caminhoLoadSons = selection.getParent();
                                        // Hands the load to loadTudo on a later frame.
                                        sl.caminhoDecididoLoad = true;
                                        keyPressed = false;
                                    } else {
                                        JOptionPane.showMessageDialog(frame, "Select the POLISphone.xml file\n", "UPS!", JOptionPane.WARNING_MESSAGE);
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                teclaLargada = true;
            }

        }

        public void continuarSalvar() {
            if (caminhoDecididoSalvar) {
                // The window image is written as MyPolis.jpg into the chosen folder, next to the
                // XML.
                save(caminhoGuardar + "/MyPolis.jpg");

                // The XML starts from the template in the data folder, and its PosicaoX, PosicaoY,
                // ID, Sons and Mapa children are removed first.
                xml = loadXML("data/PolisPHONE.xml");
                xml.setName("POLISphone");

                if (xml.hasChildren()) {
                    XML[] posXs = xml.getChildren("PosicaoX");
                    XML[] posYs = xml.getChildren("PosicaoY");
                    XML[] ids = xml.getChildren("ID");
                    XML[] sons = xml.getChildren("Sons");
                    XML mapa = xml.getChild("Mapa");

                    for (int i = 0; i < posXs.length; i++) {



                        // Removal pairs children by index, so the template must have as many
                        // PosicaoY, ID and Sons children as PosicaoX.
                        xml.removeChild(posXs[i]);
                        xml.removeChild(posYs[i]);
                        xml.removeChild(ids[i]);
                        xml.removeChild(sons[i]);

                    }

                    xml.removeChild(mapa);

                }

                // Mapa is written only for a dropped, loaded or drawn map; loadTudo keeps the
                // current map when it is missing.
                if (houvenovoMapa || modoDesenho) {
                    xml.addChild("Mapa").setContent("/MyPolis.jpg");
                }

                for (int i = 0; i < nLocais; i++) {
                    // Guarda todos os ID
                    if (localizacaoLocais[i][0] != -200 && localizacaoLocais[i][1] != -200 && modoDesenho || localizacaoLocais[i][0] != -200 && localizacaoLocais[i][1] != -200 && houvenovoMapa || tocas[i].entrouFicheiro) {
                        xml.addChild("ID").setContent(str(i));
                    }
                    // guarda todas as posicoes
                    if (localizacaoLocais[i][0] != -200 && localizacaoLocais[i][1] != -200 && houvenovoMapa || localizacaoLocais[i][0] != -200 && localizacaoLocais[i][1] != -200 && modoDesenho) {
                        // PosicaoY has no id attribute and loadTudo pairs it with the PosicaoX at
                        // the same index, so both must be added together.
                        XML posicaoX = xml.addChild("PosicaoX");
                        XML posicaoY = xml.addChild("PosicaoY");
                        posicaoX.setContent(str(localizacaoLocais[i][0]));
                        posicaoX.setString("idPos", str(i));
                        posicaoY.setContent(str(localizacaoLocais[i][1]));
                    }
                    //guarda todos os sons
                    if (tocas[i].entrouFicheiro) {
                        // Sound entries carry the file name written by saveTudo and the place
                        // index in idSom.
                        XML som = xml.addChild("Sons");
                        som.setContent(tocas[i].nomeFicheiro);
                        som.setString("idSom", str(i));
                    }

                }

                // caminhoGuardar is the folder chosen in the dialog, so image, XML and sounds all
                // land together.
                saveXML(xml, caminhoGuardar + "/POLISphone.xml");

                caminhoDecididoSalvar = false;
                portoPhoneMode = false;
            }
        }

        public void loadTudo() {
            if (caminhoDecididoLoad) {
                xml = loadXML(caminhoLoad);

                // An XML with no children changes nothing; otherwise the sketch switches to
                // new-map mode with help and drawing off.
                if (xml.hasChildren()) {

                    imagemAjudante = false;
                    modoDesenho = false;
                    houvenovoMapa = true;
                    XML mapa = xml.getChild("Mapa");
                    // carrega o mapa; a save made on the original map has no Mapa and keeps the current one
                    if (mapa != null) {
                        nImagem.novoMapa = loadImage(caminhoLoadSons + System.getProperty("file.separator") + mapa.getContent());
                    }

                    // vai buscar as posicoes todas do xml                  
                    XML[] posXs = xml.getChildren("PosicaoX");
                    XML[] posYs = xml.getChildren("PosicaoY");
                    XML[] sons = xml.getChildren("Sons");
                    XML[] ids = xml.getChildren("ID");

                    // Every place is first sent off the map and its ball back to the strip, so
                    // places absent from the file stay hidden.
                    for (int i = 0; i < nLocais; i++) {
                        // esconder todos os circulos dentro do mapa
                        db[i].x = 774;
                        db[i].y = 26 * i + 15;
                        localizacaoLocais[i][0] = -200;
                        localizacaoLocais[i][1] = -200;
                    }

                    // guarda os sons e os locais no toca / local
                    for (int i = 0; i < nLocais; i++) {
                        // Sound and position matching both sit inside the ID loop: a place gets
                        // its sound only if an ID and a Sons with the same number exist, and
                        // positions are read only when the file has at least one ID child.
                        for (int j = 0; j < ids.length; j++) {
                            if (parseInt(ids[j].getContent()) == i && sons.length > 0) {
                                for (int k = 0; k < sons.length; k++) {
                                    if (parseInt(ids[j].getContent()) == parseInt(sons[k].getString("idSom"))) {
                                        // The old sample is removed from the SampleManager cache
                                        // before the new one is loaded from the XML's folder.
                                        SampleManager.removeSample(tocas[i].somLocal);
                                        tocas[i].somLocal = SampleManager.sample(caminhoLoadSons + System.getProperty("file.separator") + sons[k].getContent());
                                        tocas[i].player.setSample(tocas[i].somLocal);
                                        tocas[i].nomeFicheiro = sons[k].getContent();
                                        tocas[i].entrouFicheiro = true;
                                    }
                                }
                            }

                            for (int k = 0; k < posXs.length; k++) {
                                // Positions match by idPos; PosicaoY is taken from the same index
                                // as the matching PosicaoX.
                                if (parseInt(posXs[k].getString("idPos")) == i) {
                                    db[i].x = parseInt(posXs[k].getContent());
                                    db[i].y = parseInt(posYs[k].getContent());
                                    localizacaoLocais[i][0] = parseInt(posXs[k].getContent());
                                    localizacaoLocais[i][1] = parseInt(posYs[k].getContent());
                                    tocas[i].setTargetRect(db[i].x - (sizeDropCir * .5f), db[i].y - (sizeDropCir * .5f), sizeDropCir, sizeDropCir);
                                    tocas[i].locX = (int) db[i].x;
                                    tocas[i].locY = (int) db[i].y;
                                }
                            }
                        }
                    }

                    // When the root lists exactly three children, all places are hidden again.
                    if (xml.listChildren().length == 3) {
                        for (int i = 0; i < nLocais; i++) {
                            db[i].x = 774;
                            db[i].y = 26 * i + 15;
                            localizacaoLocais[i][0] = -200;
                            localizacaoLocais[i][1] = -200;
                        }
                    }
                    portoPhoneMode = false;

                }

                // Cleared even when the file had no children, so each dialog choice loads once.
                caminhoDecididoLoad = false;
            }
        }

        public void modoPortophone() {
            if (restart) {
                // Restore reads the original layout from the data folder; its map path is loaded
                // as written, and the i-th PosicaoX and PosicaoY set place i, so the file must
                // list places in index order.
                xml = loadXML("data/PolisPHONEOriginal.xml");
                imagemAjudante = false;
                modoDesenho = false;
                houvenovoMapa = true;
                XML mapa = xml.getChild("Mapa");
                nImagem.novoMapa = loadImage(mapa.getContent());
                XML[] posXs = xml.getChildren("PosicaoX");
                XML[] posYs = xml.getChildren("PosicaoY");
                for (int i = 0; i < posXs.length; i++) {
                    localizacaoLocais[i][0] = parseInt(posXs[i].getContent());
                    localizacaoLocais[i][1] = parseInt(posYs[i].getContent());
                }

                // Only places whose sound was replaced by a drop or a load go back to their
                // original file; the others still hold it.
                for (int i = 0; i < nLocais; i++) {
                    if (tocas[i].entrouFicheiro) {
                        println(i + " "  + dataPath(pathFicOriginais[i]));
                        SampleManager.removeSample(tocas[i].somLocal);
                        tocas[i].somLocal = SampleManager.sample(dataPath(pathFicOriginais[i]));
                        tocas[i].player.setSample(tocas[i].somLocal);
                        tocas[i].entrouFicheiro = false;
                    }
                }
                // Turns on the mode that lets benches sound and keeps balls from being dragged.
                portoPhoneMode = true;
            }
            // Cleared every frame, so one p press restores once.
            restart = false;
        }

        /**
         * The four steps run in this order each frame, and each does nothing until its flag or key
         * is set.
         */
        public void correProcesso() {
            saveTudo();
            continuarSalvar();
            loadTudo();
            modoPortophone();
        }
    }

    /**
     * One place: a looping sample behind a gain whose Glide volume follows the place's circle,
     * plus a drop target that accepts a new sound file.
     */
    class Toca extends DropListener {

        boolean temFx = false;
        boolean entrouFicheiro = false;
        String ficheiroInicio, ficheiroActual, nomeFicheiro;
        int locX, locY, tamanho, index, myColor;
        Sample somLocal;
        SamplePlayer player;
        Glide volume;
        Gain g;

        Toca(int locX, int locY, int tamanho, int index, String ficheiroInicio) {
            this.locX = locX;
            this.locY = locY;
            this.tamanho = tamanho;
            this.index = index;
            // Drop target centred on the place.
            setTargetRect(this.locX - (this.tamanho * .5f), this.locY - (this.tamanho * .5f), this.tamanho, this.tamanho);
            this.ficheiroInicio = ficheiroInicio;
            temFx = false;
            // Transparent until a drag hovers over the target.
            myColor = color(255, 255, 255, 0);
            somLocal = SampleManager.sample(dataPath(this.ficheiroInicio));
            
            player = new SamplePlayer(ac, somLocal);
        
            // Volume starts at 0, so every place is silent until its circle grows.
            volume = new Glide(ac, 0);
            
            g = new Gain(ac, 2, volume);
            g.addInput(player);            
            
            ac.out.addInput(g);

            player.setSample(somLocal);
            // Loops the whole file forwards, and kill-on-end off keeps the player after the end.
            player.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
            player.setLoopPointsFraction(0, 1);
            player.setKillOnEnd(false);            
                        
            player.reset();
            
            temFx = true;
        }

        public void tocarSons() {
            noStroke();
            fill(myColor);
            // Draws the hover highlight over the place's drop area.
            ellipse(locX, locY, tamanho, tamanho);   
            // Volume must be set before toca, which checks it for zero.
            sabeLocal();
            toca();           
        }


        public void dropEvent(DropEvent event) {
            if (event.isFile()) {
                try {

                    // The dropped item's string form is used as the sample path, and its file name
                    // is kept for saving.
                    ficheiroActual = event.toString();

                    nomeFicheiro = event.file().getName();
                    somLocal = SampleManager.sample(ficheiroActual);
                    player.setSample(somLocal);
                    player.setLoopType(SamplePlayer.LoopType.LOOP_FORWARDS);
                    player.setLoopPointsFraction(0, 1);
                    player.setKillOnEnd(false);

                    player.reset();
                    temFx = true;

                    // This marks the place as holding a dropped sound, as a load does. Only such
                    // sounds are written on save and restored by p.
                    entrouFicheiro = true;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, "Ups!\nSound file too long or\nSound file type not accepted\n", "Try again, please!", JOptionPane.WARNING_MESSAGE);
                }
            }
        }

        public void dropEnter() {
            myColor = color(255, 255, 255, 80);
        }


        public void dropLeave() {
            myColor = color(255, 255, 255, 0);
        }

        public void sabeLocal() {
            for (int i = 0; i < localizacaoLocais.length; i++) {
                // Silence when the circle is gone: volLocal is zeroed so toca rewinds the sample.
                if (tamanhoCircu[index] > 0 && temFx) {
                    volume.setValue(volLocal[index]);
                } else {
                    volLocal[index] = 0f;

                    volume.setValue(volLocal[index]);
                }
            }
        }

        public void toca() {
            for (int i = 0; i < localizacaoLocais.length; i++) {

                  if (temFx) {
                     // start is called every frame; while the volume is 0 reTrigger rewinds, so a
                     // place heard again starts from the beginning.
                     player.start();
                    if (volLocal[index] <= 0) {
                        player.reTrigger();
                    }
                }
            

            }
        }
    }

    /**
     * Launches the sketch by class name, passing any command-line arguments after it.
     */
    public static void main(String args[]) {
        String[] appletArgs = new String[]{"POLISphone"};
        if (args != null) {
            PApplet.main(concat(appletArgs, args));
        } else {
            PApplet.main(appletArgs);
        }
    }
}
