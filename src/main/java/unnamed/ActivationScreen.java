package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Screen that waits for the product to be activated before opening the requested page.
 */
public final class ActivationScreen extends GameHost implements ProgressSource {

    public int progress = 0;
    public static int state = 1;

    /** Page to open once the product is activated. */
    private String requestName = null;

    /** Number of updates. */
    private int tick = 0;
    
    /** Activation engine shared by all screens. */
    public static ActivationEngine engine = null;
 


    public ActivationScreen(String requestName) {
        this.requestName = requestName;
    }

    public static final int getState() {
        return state;
    }

    /**
     * Shows buy/try labels while the trial runs, else buy/exit.
     */
    public final void onEnter() {
    	progress = 50;
        if(!((StarTVMIDlet)((BaseCanvas)super.owner).midlet).trialOver )
          ((MainScreen)super.owner).setSideLabels(MainScreen.buyLabel, MainScreen.tryLabel);
    	else
          ((MainScreen)super.owner).setSideLabels(MainScreen.buyLabel, MainScreen.exitLabel);
    	progress = 100;

    }

    /**
     * Polls activation only every 100 updates.
     */
    public final void update() {    
        if(tick == 100) {
            tick = 0;
            if(isActivated()) ((MainScreen)super.owner).openScreen(new PageRequest(1, requestName, null, null), this, super.owner);
        }
        tick ++;    
    }

    public final void paint(Graphics g) {
        PopupList.drawMessage(g, (String)null);
        PopupList.drawList(g, MainScreen.bannerLines);
    }

    public final void onShow(boolean shown) {
        PopupList.resetList();    
    }

    /**
     * Every key is passed to the engine first; keys -1 and -2 also scroll the popup list.
     */
    public final void onKeyPressed(int key, long time) {
        engine.keyPressed(key);
        switch (key) {
            case -1:
                PopupList.scrollRows(-1);
                break;

            case -2:
                PopupList.scrollRows(1);
                break;
        }
    }

    /**
     * State -7 reopens the requested page, or logs out once the trial is over; state -6 asks for
     * activation again only while not activated.
     */
    public final void onEvent(int state, String message) {
        if (state == -7) {
        	if(!((StarTVMIDlet)((BaseCanvas)super.owner).midlet).trialOver )
              ((MainScreen)super.owner).openScreen(new PageRequest(1, requestName, null, null), this, super.owner);
        	else
              ((MainScreen)super.owner).openScreen(new PageRequest(1, "LogoutRequest", null, null), this, super.owner);            	

        } else if (state == -6) {
            if(isActivated()) {
                // do nothing
            }else{
                refreshActivation();
            }
        }
    }

    public final int getProgress() {
        return this.progress;
    }
    
    /** Creates the activation engine once and maps the device keys to its key indices. */
     public static final void init(MIDlet parent, Canvas cv) {
         // The engine is static and created once; later calls keep the existing one and its key
         // map.
         if(ActivationScreen.engine==null){
            try{
            	      
            	ActivationScreen.engine = new ActivationEngine();
            	ActivationScreen.engine.init(parent, cv, null);
                int A[][] = {{ '0', 0 },
                        { '1', 1 },
                        { '2', 2 },
                  		{ '3', 3 },
                  		{ '4', 4 },
                  		{ '5', 5 },
         				{ '6', 6 },
         				{ '7', 7 },
         				{ '8', 8 },
         				{ '9', 9 },
         			  { -1, 10 },
         			  { -2, 11 },
         			  { -3, 12 },
         			  { -4, 13 },
         				{ '*', 14 },
         				{ '#', 15 }};
         		for(int i = 0; i < A.length; i++) {
         			ActivationScreen.engine.mapKey(A[i][0], A[i][1]);
         		}  
            	}catch(Exception e){
               	  System.out.println("1111111");
            	}
         }
     }
     
     /** Shuts down the activation engine if it was created. */
     public static final void shutdown() {
         if(ActivationScreen.engine != null) {
        	 ActivationScreen.engine.close();
         }
     }
     
     /**
      * @return <code>true</code> if the engine reports the product as activated,
      * <code>false</code> otherwise.
      */
     public static final boolean isActivated() 
     { 
     // isActivated needs init to have run first, since engine starts as null.
     System.out.println("[pasc.productIsActivated] : " + ActivationScreen.engine.isProductActivated());
     return ActivationScreen.engine.isProductActivated(); 
     }
     
     public final void refreshActivation(){
    	 try{     		 
     	    ActivationScreen.engine.requestActivation();
    	 }catch(Exception e){
    		  e.printStackTrace();
     	 }
     }

}
