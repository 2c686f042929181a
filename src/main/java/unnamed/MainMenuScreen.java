/*
 * Runs the main menu screen: onEnter loads the sprites, the music, the level names and the unlock
 * state, reporting load progress as it goes. An intro animation then raises the menu buttons into
 * place before the scrolling item list takes input. Key presses in onKeyPressed and soft-key
 * commands in onEvent switch between the item list and a set of popups (about, help pages, level
 * list, no-levels notice, options, new-game confirmation), each tracked by its own flag or page
 * number, and paint draws whichever one has priority. Choosing a game item opens another screen
 * through the owner with a PageRequest, and the options popup writes the sound and vibration
 * settings back to the midlet. onExit drops the loaded resources and closes the sounds.
 */
package unnamed;

import com.al.startv.StarTVMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends GameHost implements ProgressSource {
   /**
    * Wrapped lines of whichever text popup is open (about, help text, level help, new-game
    * confirmation); each opener overwrites them.
    */
   private String[] textLines;
   // -1 closed, 0 topic list, 1 topic text, 2 level list, 3 level text
   private byte helpPage = -1;
   /**
    * Popup flags. paint draws the first one that holds, in the order intro, about, help, level
    * list, no-levels notice, options, confirmation, and falls back to the item list only when none
    * does.
    */
   private boolean aboutShown = false;
   private boolean levelSelectShown = false;
   private boolean noLevelsShown = false;
   private boolean optionsShown = false;
   private boolean scrollTextShown = false;
   /**
    * True from construction until the last intro button settles or key -5 or skipIntro stops it;
    * update counts frames only while it holds.
    */
   private boolean introRunning = true;
   private boolean newGameConfirmShown = false;
   /**
    * Set by the constructor; when false the menu has the extra continue item at position 1 and its
    * labels come from itemLabelsWithContinue.
    */
   private boolean noSavedGame;
   // 1 when enabled, -1 when disabled
   private byte soundState = 1;
   /**
    * Same 1/-1 scheme as soundState, mirrored from the midlet vibrationOn flag.
    */
   private byte vibrationState = 1;
   /**
    * Index chosen in the help topic list or help level list; paintHelp uses it to pick the heading
    * of the open text page.
    */
   private int selectedIndex = 0;
   /**
    * Position of the highlighted entry counted over the whole item list, continue item included,
    * not over the visible window.
    */
   private int menuIndex = 0;
   /**
    * Remembered list positions, so going back from a help text restores the topic or level that
    * was open; the left soft key resets both to 0.
    */
   private int savedTopicIndex = 0;
   private int savedLevelIndex = 0;
   /**
    * Level the continue item resumes; onEnter copies the midlet level into it only when a saved
    * game exists.
    */
   public static int selectedLevel = 0;
   private TextRenderer textRenderer;
   private int scrollOffset = 0;
   private int progress = 0;
   /**
    * Label strip of 2 columns by 13 rows (onEnter cuts menu_c.png into width/2 by height/13
    * frames); label id n uses frame 2n for the plain look and 2n+1 for the highlighted one.
    */
   private Sprite labelSprite;
   /**
    * Button strip of 3 stacked frames: 0 plain, 1 highlighted item, 2 while an intro button holds
    * at the top of its bounce.
    */
   private Sprite buttonSprite;
   /**
    * Two stacked arrow halves; paintMainMenu draws the upper half above the window and the lower
    * half below it.
    */
   private Image arrowsImage;
   /**
    * Number of button slots on screen; the item list scrolls a window of this many items.
    */
   private byte visibleItems = 5;
   /**
    * Y of the first slot; onEnter spaces the others by the button height plus itemSpacing.
    */
   private byte firstItemY = 50;
   // label frames of the menu items, without and with the continue item
   private byte[] itemLabels = new byte[]{0, 8, 11, 7, 4, 3, 6};
   /**
    * Position i of either array is menuIndex i; onEnter appends label 12 to both when the app is
    * not activated, which gives the billing item.
    */
   private byte[] itemLabelsWithContinue = new byte[]{0, 5, 8, 11, 7, 4, 3, 6};
   private byte firstVisibleItem = 0;
   private int selectedItem = 0;
   // menu item ids
   private byte itemNewGame = 0;
   private byte itemLevels = 1;
   private byte itemHighScore = 2;
   private byte itemOptions = 3;
   private byte itemHelp = 4;
   private byte itemAbout = 5;
   private byte itemExit = 6;
   private byte itemContinue = 9;
   /**
    * Reached only through the entry onEnter appends when not activated, as the last menuIndex (7
    * without a saved game, 8 with one).
    */
   private byte itemBilling = 7;
   /**
    * Label ids of the option rows: row 0 toggles sound, row 1 vibration; paintOptionLabel shifts
    * to the next label id when the option is off.
    */
   private byte[] optionLabels = new byte[]{1, 9};
   private byte optionIndex = 0;
   /**
    * Resting Y of each slot, filled in onEnter; both the intro and the item list place buttons
    * from it.
    */
   private int[] itemY;
   /**
    * Intro tuning: buttons start at y 310, one launches every 5 counted frames and rises 30 px per
    * frame, slows by introDeceleration per frame once past its slot until it is introOvershoot px
    * above it, holds introHoldFrames frames, then sinks introReturnSpeed px per frame back onto
    * its slot.
    */
   private int introStartY = 310;
   private int introLaunchInterval = 5;
   private int introSpeed = 30;
   private byte introHoldFrames = 1;
   private byte introReturnSpeed = 8;
   private byte introOvershoot = 10;
   private int introDeceleration = 10;
   /**
    * Current Y of each intro button, moved by paintIntro.
    */
   private int[] buttonY;
   // intro phase per button: 0 waiting, 1 rising, 2 slowing, 3 holding, 4 settling, 5 done
   private byte[] buttonPhase;
   /**
    * Count of intro buttons already launched, which is also the slot index of the next one to
    * launch.
    */
   private byte launchedButtons = 0;
   private byte[] holdCounters;
   private int[] buttonSpeed;
   /**
    * Frame count driving intro launches; it starts at -1 so the first update makes it 0, which
    * launches button 0, and update wraps it from 99 back to 0.
    */
   private int frameCounter = -1;
   private String musicFile = "/BTC_background_1.mid";
   /**
    * Whether the menu music was started here; lets the options popup start or close it only when
    * the state actually changes.
    */
   private boolean musicPlaying = false;
   private int itemSpacing = -2;
   /**
    * Names of levels 0 to unlock, the choices of the level list.
    */
   private String[] unlockedLevels;
   private String[] noLevelsText;
   private String[] helpTopics = new String[3];
   private String[] helpTexts = new String[3];
   /**
    * All level names, filled by onEnter and also listed on help page 2.
    */
   private String[] levelNames = new String[MainScreen.levelCount];

   public MainMenuScreen(boolean noSavedGame) {
      super("MainMenu");
      this.noSavedGame = noSavedGame;
      // The shared renderer wraps every popup text to the width PopupList.listSize[0].
      this.textRenderer = MainScreen.getTextRenderer();
   }

   private void updateSoundState() {
      // soundState follows the midlet flag: -1 when off, 1 when on. Called after each options
      // toggle so the shown state matches the flag.
      if(!((StarTVMIDlet)super.owner.midlet).soundOn) {
         this.soundState = -1;
      } else {
         this.soundState = 1;
      }
   }

   private void updateVibrationState() {
      if(!((StarTVMIDlet)super.owner.midlet).vibrationOn) {
         this.vibrationState = -1;
      } else {
         this.vibrationState = 1;
      }
   }

   /**
    * Drops the references to images, sprites, label arrays and texts so they can be collected.
    */
   public final void onExit() {
      this.labelSprite = null;
      this.buttonSprite = null;
      this.textLines = null;
      this.unlockedLevels = null;
      this.arrowsImage = null;
      this.itemLabels = null;
      this.itemLabelsWithContinue = null;
      this.optionLabels = null;
      this.itemY = null;
      this.buttonY = null;
      this.buttonPhase = null;
      this.holdCounters = null;
      this.buttonSpeed = null;
      ((MainScreen)super.owner).closeSounds();
      // Cleared together with closing the sounds, so a later options change starts the music
      // again.
      this.musicPlaying = false;
      this.noLevelsText = null;
      this.helpTopics = null;
      this.levelNames = null;
      this.helpTexts = null;
      // Requests a collection right away, once the references are gone.
      System.gc();
   }

   public final void onEnter() {
      // Image and music loading share one try block: an exception there skips the rest of the
      // block and continues from progress 80 with the remaining setup.
      try {
         // Each setProgress call sleeps 100 ms, so the reported progress climbs in visible steps.
         this.setProgress(0);
         // Not activated: both item lists get one more entry, label 12, which onKeyPressed maps to
         // itemBilling.
         if(!ActivationScreen.isActivated()) {
            this.itemLabels = null;
            this.itemLabelsWithContinue = null;
            this.itemLabels = new byte[]{0, 8, 11, 7, 4, 3, 6, 12};
            this.itemLabelsWithContinue = new byte[]{0, 5, 8, 11, 7, 4, 3, 6, 12};
         }

         if(!this.noSavedGame) {
            this.setSelectedLevel(((StarTVMIDlet)super.owner.midlet).level);
         }

         this.arrowsImage = Image.createImage("/MainMenu_02.png");
         this.setProgress(20);
         Image labelImage;
         // A frame size of width/2 by height/13 gives the 2 by 13 label grid.
         this.labelSprite = new Sprite(labelImage = Image.createImage("/menu_c.png"), labelImage.getWidth() / 2, labelImage.getHeight() / 13);
         this.setProgress(40);
         Image buttonImage;
         // Full width by a third of the height: three stacked button frames.
         this.buttonSprite = new Sprite(buttonImage = Image.createImage("/MainMenu_01.png"), buttonImage.getWidth(), buttonImage.getHeight() / 3);
         this.setProgress(60);
         // The music loops (-1) only when sound is on; musicPlaying records that for the options
         // popup.
         if(((StarTVMIDlet)super.owner.midlet).soundOn) {
            ((MainScreen)super.owner).loadSound(this.musicFile);
            ((MainScreen)super.owner).startSound(this.musicFile, -1);
            this.musicPlaying = true;
         }
      } catch (Exception e) {
      }

      this.setProgress(80);
      this.updateSoundState();
      this.updateVibrationState();
      this.itemY = new int[this.visibleItems];
      this.buttonY = new int[this.visibleItems];
      this.buttonPhase = new byte[this.visibleItems];
      this.holdCounters = new byte[this.visibleItems];
      this.buttonSpeed = new int[this.visibleItems];

      // Example: with a button frame 40 px high, slot i rests at 50 + 38*i, so 50, 88, 126, 164,
      // 202, and every intro button starts at y 310 with speed 30.
      for(int i = 0; i < this.visibleItems; ++i) {
         this.itemY[i] = this.firstItemY + (this.buttonSprite.getHeight() + this.itemSpacing) * i;
         this.buttonY[i] = this.introStartY;
         this.buttonPhase[i] = 0;
         this.holdCounters[i] = 0;
         this.buttonSpeed[i] = this.introSpeed;
      }

      // Restarts the intro frame count on every entry.
      this.frameCounter = -1;
      StringTable table = super.owner.midlet.stringTable;

      try {
         // Level names come from the string set named "-" plus the music box name, keys R[0] to
         // R[levelCount-1]; the table is cleared afterwards.
         table.loadStrings("-" + MainScreen.musicBoxName);

         for(int i = 0; i < this.levelNames.length; ++i) {
            this.levelNames[i] = table.lookup("R[" + i + "]");
         }

         table.clear();
      } catch (Exception e) {
      }

      // unlock is the highest unlocked level: unlock 2 copies levelNames 0 to 2 into a three-entry
      // list, and unlock -1 gives an empty list, the case where the levels item shows the notice
      // instead.
      this.unlockedLevels = new String[((StarTVMIDlet)super.owner.midlet).unlock + 1];

      for(int i = 0; i < this.unlockedLevels.length; ++i) {
         this.unlockedLevels[i] = this.levelNames[i];
      }

      this.setProgress(99);
   }

   /**
    * Stores the value read through getProgress, then sleeps 100 ms on the calling thread; an
    * interrupt is ignored.
    */
   public final void setProgress(int progress) {
      this.progress = progress;

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
      }

   }

   public final int getProgress() {
      return this.progress;
   }

   /**
    * Ends the intro at once; the item list draws every slot from itemY, so unfinished intro
    * positions no longer matter.
    */
   public final void skipIntro() {
      this.introRunning = false;
   }

   public final void setSelectedLevel(int level) {
      selectedLevel = level;
   }

   /**
    * Handles one key. It first maps menuIndex to an item id, then gives the key to the first state
    * that applies: a menu choice on -5 with no popup open, else the intro, help pages,
    * confirmation, no-levels notice, level list, options or about text, and last moves the
    * highlight when nothing is open. Keys -1 and -2 move toward the start and the end of a list.
    */
   public final void onKeyPressed(int keyCode, long time) {
      // with a saved game the continue item sits at position 1
      if(!this.noSavedGame) {
         if(this.menuIndex == 0) {
            this.selectedItem = this.itemNewGame;
         } else if(this.menuIndex == 1) {
            this.selectedItem = this.itemContinue;
         } else {
            // Items after continue are shifted by one: menuIndex 2 is itemLevels (1).
            this.selectedItem = this.menuIndex - 1;
         }
      } else {
         this.selectedItem = this.menuIndex;
      }

      // Key -5 picks the highlighted item only once the intro is over and no popup other than the
      // confirmation is open.
      if(keyCode == -5 && !this.aboutShown && this.helpPage < 0 && !this.optionsShown && !this.introRunning && !this.levelSelectShown && !this.noLevelsShown) {
         if(this.selectedItem == this.itemNewGame) {
            // Without a saved game New Game starts at once; otherwise a confirmation is shown and
            // Yes, the left soft key (-6) in onEvent, resets the saved progress.
            if(this.noSavedGame) {
               GameScreen.trialMode = false;
               // Two arguments, each a decimal string as bytes, packed by PageRequest.encodeArgs:
               // here 0 and level 0. Continue passes 0 and selectedLevel; the level list passes 1
               // and the chosen index.
               byte[][] args = new byte[2][0];
               args[0] = String.valueOf(0).getBytes();
               args[1] = String.valueOf(0).getBytes();
               ((MainScreen)super.owner).openScreen(new PageRequest(1, "MiniGame", PageRequest.encodeArgs(args), null), this, super.owner);
            } else {
               // The confirmation text is key S[1] of the default string set, wrapped to the popup
               // width, with the Yes and No labels on the soft keys.
               this.newGameConfirmShown = true;
               StringTable table = super.owner.midlet.stringTable;

               try {
                  table.loadStrings("");
               } catch (Exception e) {
               }

               String text = table.lookup("S[1]");
               table.clear();
               this.textLines = this.textRenderer.wrap(text, PopupList.listSize[0]);
               ((MainScreen)super.owner).setSideLabels(MainScreen.yesLabel, MainScreen.noLabel);
            }
         } else if(this.selectedItem == this.itemContinue) {
            GameScreen.trialMode = false;
            byte[][] args = new byte[2][0];
            args[0] = String.valueOf(0).getBytes();
            args[1] = String.valueOf(selectedLevel).getBytes();
            ((MainScreen)super.owner).openScreen(new PageRequest(1, "MiniGame", PageRequest.encodeArgs(args), null), this, super.owner);
         } else if(this.selectedItem == this.itemExit) {
            // The music is stopped only when sound is on, before the logout screen opens.
            if(((StarTVMIDlet)super.owner.midlet).soundOn) {
               ((MainScreen)super.owner).stopSounds();
            }

            ((MainScreen)super.owner).openScreen(new PageRequest(1, "LogoutRequest", null, null), this, super.owner);
         } else if(this.selectedItem == this.itemHighScore) {
            // Stores this screen's name as the return target before the high score screen opens
            // with argument 0.
            super.owner.setReturnScreen(this.name);
            ((MainScreen)super.owner).openScreen(new PageRequest(1, "HighScore", Integer.toString(0).getBytes(), null), this, super.owner);
         } else if(this.selectedItem == this.itemOptions) {
            // Opens options with only the left soft key labelled; that key closes the popup in
            // onEvent.
            this.optionsShown = true;
            ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, null);
         } else if(this.selectedItem == this.itemHelp) {
            // Topic names are M[0] to M[2] of the default string set; helpPage 0 shows them as a
            // list.
            StringTable table = super.owner.midlet.stringTable;

            try {
               table.loadStrings("");
               this.helpTopics[0] = table.lookup("M[0]");
               this.helpTopics[1] = table.lookup("M[1]");
               this.helpTopics[2] = table.lookup("M[2]");
               table.clear();
            } catch (Exception e) {
            }

            ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, null);
            this.helpPage = 0;
         } else if(this.selectedItem == this.itemAbout) {
            ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, null);
            StringTable table = super.owner.midlet.stringTable;

            try {
               table.loadStrings("");
            } catch (Exception e) {
            }

            // Every "xxx" in M[4] is replaced by the version string before wrapping.
            String text = MainScreen.replaceAll(table.lookup("M[4]"), "xxx", MainScreen.version);
            this.textLines = this.textRenderer.wrap(text, PopupList.listSize[0]);
            table.clear();
            this.aboutShown = true;
         } else if(this.selectedItem == this.itemLevels) {
            // unlock -1 means no level is unlocked, so the wrapped M[5] notice is shown instead of
            // the list.
            if(((StarTVMIDlet)super.owner.midlet).unlock == -1) {
               StringTable table = super.owner.midlet.stringTable;

               try {
                  table.loadStrings("");
                  this.noLevelsText = this.textRenderer.wrap(table.lookup("M[5]"), PopupList.listSize[0]);
                  table.clear();
               } catch (Exception e) {
               }

               this.noLevelsShown = true;
            } else {
               this.levelSelectShown = true;
            }

            ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, null);
         } else if(this.selectedItem == this.itemBilling) {
            ((MainScreen)super.owner).openScreen(new PageRequest(1, "Billing", null, null), this, super.owner);
         }
      } else if(this.introRunning) {
         switch(keyCode) {
         // During the intro only -5 acts, ending it; it is not also taken as a menu choice because
         // that branch needs the intro to be over.
         case -5:
            this.introRunning = false;
            break;
         default:
            break;
         }
      } else if(this.helpPage != -1) {
         switch(keyCode) {
         case -5:
            // Topic list select: remember the topic, load the texts, then open either the level
            // list or a text page.
            if(this.helpPage == 0) {
               this.selectedIndex = PopupList.getSelectedIndex();
               PopupList.resetList();
               this.savedTopicIndex = this.selectedIndex;
               StringTable table = super.owner.midlet.stringTable;

               try {
                  table.loadStrings("");
                  // Topic 2 text is M[3] of the default set and topic 0 text is G[0] of the
                  // music-box set; topic 1 gets an empty text because it leads to the level list.
                  this.helpTexts[2] = table.lookup("M[3]");
                  table.loadStrings("-" + MainScreen.musicBoxName);
                  this.helpTexts[0] = table.lookup("G[0]");
                  this.helpTexts[1] = "";
                  table.clear();
               } catch (Exception e) {
               }

               // the second topic opens the level list instead of a text
               if(this.selectedIndex == 1) {
                  this.selectedIndex = this.savedLevelIndex;
                  PopupList.setSelectedIndex(this.selectedIndex);
                  this.helpPage = 2;
               } else {
                  // Each occurrence of MainScreen.gameName in the text becomes a line break before
                  // wrapping to the popup width.
                  this.textLines = this.textRenderer.wrap(MainScreen.replaceAll(this.helpTexts[this.selectedIndex], MainScreen.gameName, "\n"), PopupList.listSize[0]);
                  this.helpPage = 1;
               }

               ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, MainScreen.backLabel);
               break;
            }

            // Level list select: loads every level help text P[0] to P[levelCount-1], shows the
            // chosen one as page 3 and saves the index so back returns to it.
            if(this.helpPage == 2) {
               this.selectedIndex = PopupList.getSelectedIndex();
               PopupList.resetList();
               this.savedLevelIndex = this.selectedIndex;
               String[] texts = new String[MainScreen.levelCount];
               StringTable table = super.owner.midlet.stringTable;

               try {
                  table.loadStrings("-" + MainScreen.musicBoxName);

                  for(int i = 0; i < MainScreen.levelCount; ++i) {
                     texts[i] = table.lookup("P[" + i + "]");
                  }

                  table.clear();
               } catch (Exception e) {
               }

               this.textLines = this.textRenderer.wrap(MainScreen.replaceAll(texts[this.selectedIndex], MainScreen.gameName, "\n"), PopupList.listSize[0]);
               ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, MainScreen.backLabel);
               this.helpPage = 3;
            }
            break;
         // Lists (pages 0 and 2) move their selection with scrollBy; text pages (1 and 3) scroll
         // rows with scrollRows.
         case -2:
            if(this.helpPage == 0) {
               PopupList.scrollBy(1);
               break;
            }

            if(this.helpPage == 1) {
               PopupList.scrollRows(1);
               break;
            }

            if(this.helpPage == 2) {
               PopupList.scrollBy(1);
               break;
            }

            if(this.helpPage == 3) {
               PopupList.scrollRows(1);
            }
            break;
         case -1:
            if(this.helpPage == 0) {
               PopupList.scrollBy(-1);
               break;
            }

            if(this.helpPage == 1) {
               PopupList.scrollRows(-1);
               break;
            }

            if(this.helpPage == 2) {
               PopupList.scrollBy(-1);
               break;
            }

            if(this.helpPage == 3) {
               PopupList.scrollRows(-1);
            }
            break;
         default:
            break;
         }
      } else if(this.newGameConfirmShown) {
         // The confirmation text only scrolls; its answer comes through the soft keys in onEvent.
         switch(keyCode) {
         case -2:
            PopupList.scrollRows(1);
            break;
         case -1:
            PopupList.scrollRows(-1);
            break;
         default:
            break;
         }
      } else if(this.noLevelsShown) {
         switch(keyCode) {
         case -2:
            PopupList.scrollRows(1);
            break;
         case -1:
            PopupList.scrollRows(-1);
            break;
         default:
            break;
         }
      } else if(this.levelSelectShown) {
         switch(keyCode) {
         case -5:
            if(PopupList.getSelectedIndex() > this.unlockedLevels.length) {
               break;
            }

            // The list is reset before the mini game opens with arguments 1 and the chosen index.
            byte[][] args = new byte[2][0];
            args[0] = String.valueOf(1).getBytes();
            args[1] = String.valueOf(PopupList.getSelectedIndex()).getBytes();
            PopupList.resetList();
            ((MainScreen)super.owner).openScreen(new PageRequest(1, "MiniGame", PageRequest.encodeArgs(args), null), this, super.owner);
            break;
         case -2:
            PopupList.scrollBy(1);
            break;
         case -1:
            PopupList.scrollBy(-1);
            break;
         default:
            break;
         }
      } else if(this.optionsShown) {
         switch(keyCode) {
         case -5:
            // A toggle flips the 1/-1 state, writes it to the midlet, then reads it back; the
            // music itself changes only when options close.
            switch(this.optionIndex) {
            case 0:
               this.soundState = (byte)(this.soundState * -1);
               ((StarTVMIDlet)super.owner.midlet).soundOn = this.soundState == 1;
               this.updateSoundState();
               break;
            case 1:
               this.vibrationState = (byte)(this.vibrationState * -1);
               if(this.vibrationState == 1) {
                  ((StarTVMIDlet)super.owner.midlet).vibrationOn = true;
               } else {
                  ((StarTVMIDlet)super.owner.midlet).vibrationOn = false;
               }

               this.updateVibrationState();
               break;
            default:
               break;
            }
            break;
         case -2:
            // optionIndex stays within 0 and 1, the two option rows.
            if(this.optionIndex < this.optionLabels.length - 1) {
               ++this.optionIndex;
            }
            break;
         case -1:
            if(this.optionIndex > 0) {
               --this.optionIndex;
            }
            break;
         default:
            break;
         }
      } else if(this.scrollTextShown) {
         switch(keyCode) {
         case -2:
            if(this.scrollOffset + PopupList.visibleRows < this.textLines.length) {
               ++this.scrollOffset;
            }
            break;
         case -1:
            if(this.scrollOffset > 0) {
               --this.scrollOffset;
            }
            break;
         default:
            break;
         }
      } else if(this.aboutShown) {
         switch(keyCode) {
         case -2:
            PopupList.scrollRows(1);
            break;
         case -1:
            PopupList.scrollRows(-1);
            break;
         default:
            break;
         }
      }

      // moving through the main menu, scrolling the visible window of items; the new game
      // confirmation holds the selection on New Game
      if(!this.aboutShown && this.helpPage < 0 && !this.scrollTextShown && !this.optionsShown && !this.introRunning && !this.levelSelectShown && !this.noLevelsShown && !this.newGameConfirmShown) {
         if(keyCode == -1) {
            if(this.menuIndex >= 1) {
               --this.menuIndex;
               if(this.noSavedGame) {
                  // No saved game: after moving up, the window scrolls back by one once menuIndex
                  // + visibleItems fits in the list. Example with 7 items and the window at 2:
                  // index 2 leaves it, index 1 gives 1+5 = 6 <= 6 so the window starts at 1, and
                  // index 0 moves it to 0.
                  if(this.menuIndex + this.visibleItems <= this.itemLabels.length - 1 && this.firstVisibleItem > 0) {
                     --this.firstVisibleItem;
                     return;
                  }
               } else if(this.menuIndex + this.visibleItems <= this.itemLabelsWithContinue.length - 1 && this.firstVisibleItem > 0 && this.menuIndex == this.firstVisibleItem - 1) {
                  // With a saved game the window also needs the new index just above it
                  // (firstVisibleItem - 1), so it scrolls only when the highlight leaves the top.
                  --this.firstVisibleItem;
                  return;
               }
            }
         } else if(keyCode == -2) {
            if(this.noSavedGame) {
               if(this.menuIndex < this.itemLabels.length - 1) {
                  ++this.menuIndex;
                  // Moving down scrolls once the index reaches visibleItems and the window is not
                  // at the end. Example with 7 items: index 5 moves the window to start 1, index 6
                  // to start 2, showing items 2 to 6.
                  if(this.menuIndex - this.visibleItems >= 0 && this.firstVisibleItem < this.itemLabels.length - this.visibleItems) {
                     ++this.firstVisibleItem;
                     return;
                  }
               }
            } else if(this.menuIndex < this.itemLabelsWithContinue.length - 1) {
               ++this.menuIndex;
               // The saved-game list scrolls only when the index passes the last visible slot,
               // firstVisibleItem + visibleItems.
               if(this.menuIndex - this.visibleItems >= 0 && this.firstVisibleItem < this.itemLabelsWithContinue.length - this.visibleItems && this.menuIndex == this.firstVisibleItem + this.visibleItems) {
                  ++this.firstVisibleItem;
               }
            }
         }
      }
   }

   /**
    * Handles soft-key commands, -6 being the left key and -7 the other one. With no popup open
    * only the new-game confirmation reacts; otherwise -7 steps back one help level and -6 closes
    * the popup.
    */
   public final void onEvent(int command, String label) {
      if(this.helpPage < 0 && !this.aboutShown && !this.optionsShown && !this.levelSelectShown && !this.noLevelsShown) {
         if(this.newGameConfirmShown) {
            // Yes: the saved progress is reset to level -1 and score 0 and saved, then the mini
            // game starts at level 0.
            if(command == -6) {
               GameScreen.trialMode = false;
               byte[][] args = new byte[2][0];
               args[0] = String.valueOf(0).getBytes();
               args[1] = String.valueOf(0).getBytes();
               ((StarTVMIDlet)super.owner.midlet).level = -1;
               ((StarTVMIDlet)super.owner.midlet).currentScore = 0;
               ((StarTVMIDlet)super.owner.midlet).saveProgress(false);
               ((MainScreen)super.owner).openScreen(new PageRequest(1, "MiniGame", PageRequest.encodeArgs(args), null), this, super.owner);
               return;
            }

            // No: clears the soft-key labels and returns to the item list.
            if(command == -7) {
               ((MainScreen)super.owner).setSideLabels(null, null);
               this.newGameConfirmShown = false;
            }
         }

      } else {
         // Back from a help page: text page 1 and level list 2 return to the topic list with the
         // saved topic, level text 3 returns to the level list with the saved level, and the topic
         // list itself has no back step.
         if(command == -7 && this.helpPage > 0) {
            PopupList.resetList();
            if(this.helpPage != 1 && this.helpPage != 2) {
               if(this.helpPage == 3) {
                  this.helpPage = 2;
                  this.selectedIndex = this.savedLevelIndex;
                  ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, MainScreen.backLabel);
               }
            } else {
               this.helpPage = 0;
               this.selectedIndex = this.savedTopicIndex;
               ((MainScreen)super.owner).setSideLabels(MainScreen.menuLabel, null);
            }

            PopupList.setSelectedIndex(this.selectedIndex);
            return;
         }

         // The left soft key (-6) closes every popup; after options it starts or stops the music
         // to match the new sound setting and saves the settings.
         if(command == -6) {
            ((MainScreen)super.owner).setSideLabels(null, null);
            if(this.optionsShown) {
               if(((StarTVMIDlet)super.owner.midlet).soundOn) {
                  if(!this.musicPlaying) {
                     ((MainScreen)super.owner).loadSound(this.musicFile);
                     ((MainScreen)super.owner).startSound(this.musicFile, -1);
                     this.musicPlaying = true;
                  }
               } else if(this.musicPlaying) {
                  ((MainScreen)super.owner).closeSounds();
                  this.musicPlaying = false;
               }

               ((StarTVMIDlet)super.owner.midlet).saveSettings();
            }

            this.optionsShown = false;
            this.aboutShown = false;
            this.helpPage = -1;
            this.levelSelectShown = false;
            this.noLevelsShown = false;
            // Reset so the next help visit starts at the first topic and the first level.
            this.selectedIndex = 0;
            this.savedTopicIndex = 0;
            this.savedLevelIndex = 0;
            PopupList.resetList();
         }

      }
   }

   /**
    * Advances the intro frame count once per update while the intro runs; at 99 it wraps to 0 and
    * requests a collection instead of counting on.
    */
   public final void update() {
      if(this.introRunning) {
         if(this.frameCounter == 99) {
            this.frameCounter = 0;
            System.gc();
            return;
         }

         ++this.frameCounter;
      }

   }

   /**
    * Draws the menu background first, then exactly one view chosen by the flag priority.
    */
   public final void paint(Graphics g) {
      ((MainScreen)super.owner).drawMenuBackground(g);
      if(this.introRunning) {
         this.paintIntro(g);
      } else if(this.aboutShown) {
         this.paintInfo(g);
      } else if(this.helpPage >= 0) {
         this.paintHelp(g);
      } else if(this.levelSelectShown) {
         this.paintLevelList(g);
      } else if(this.noLevelsShown) {
         this.paintNotice(g);
      } else if(this.optionsShown) {
         this.paintOptions(g);
      } else if(this.newGameConfirmShown) {
         this.paintTextPage(g);
      } else {
         this.paintMainMenu(g);
      }
   }

   /**
    * Confirmation page: an empty heading string, then the wrapped S[1] text.
    */
   public final void paintTextPage(Graphics g) {
      PopupList.drawMessage(g, "");
      PopupList.drawList(g, this.textLines);
   }

   public final void paintLevelList(Graphics g) {
      PopupList.drawMessage(g, null);
      // The heading uses the label of the highlighted menu item, here the levels item.
      this.paintHeading(g, this.menuIndex);
      PopupList.drawListMode(g, this.unlockedLevels, true);
   }

   public final void paintNotice(Graphics g) {
      PopupList.drawMessage(g, null);
      this.paintHeading(g, this.menuIndex);
      PopupList.drawList(g, this.noLevelsText);
   }

   /**
    * The topic list is headed by the menu item label; text pages and the level list are headed by
    * the chosen topic or level name in upper case.
    */
   public final void paintHelp(Graphics g) {
      if(this.helpPage == 0) {
         PopupList.drawMessage(g, null);
         this.paintHeading(g, this.menuIndex);
         PopupList.drawListMode(g, this.helpTopics, true);
      } else if(this.helpPage == 1) {
         PopupList.drawMessage(g, this.helpTopics[this.selectedIndex].toUpperCase());
         PopupList.drawList(g, this.textLines);
      } else if(this.helpPage == 2) {
         PopupList.drawMessage(g, this.helpTopics[1].toUpperCase());
         PopupList.drawListMode(g, this.levelNames, true);
      } else if(this.helpPage == 3) {
         PopupList.drawMessage(g, this.levelNames[this.selectedIndex].toUpperCase());
         PopupList.drawList(g, this.textLines);
      }

   }

   /**
    * Advances and draws the intro in one pass, so the animation steps once per paint.
    */
   public final void paintIntro(Graphics g) {
      // launch the next button every few frames
      if(this.frameCounter % this.introLaunchInterval == 0 && this.launchedButtons < this.visibleItems) {
         // Launches buttons in slot order, 0 up to visibleItems - 1.
         this.buttonPhase[this.launchedButtons] = 1;
         ++this.launchedButtons;
      }

      // Trace for slot 0 (itemY 50): rising 30 px per frame from 310 reaches 40 after 9 frames and
      // enters phase 2; speed drops to 20 and y to 20, at most 40, so it holds; after one hold
      // frame it sinks 8 px per frame to 28, 36, 44, 52 and snaps to 50, phase 5.
      for(int i = 0; i < this.visibleItems; ++i) {
         switch(this.buttonPhase[i]) {
         case 1:
            this.buttonY[i] -= this.buttonSpeed[i];
            if(this.buttonY[i] <= this.itemY[i]) {
               this.buttonPhase[i] = 2;
            }
            break;
         case 2:
            if(this.buttonSpeed[i] > 0) {
               this.buttonSpeed[i] -= this.introDeceleration;
            }

            this.buttonY[i] -= this.buttonSpeed[i];
            if(this.buttonY[i] <= this.itemY[i] - this.introOvershoot) {
               this.buttonPhase[i] = 3;
            }
            break;
         case 3:
            if(this.holdCounters[i] >= this.introHoldFrames) {
               this.buttonPhase[i] = 4;
            } else {
               ++this.holdCounters[i];
            }
            break;
         case 4:
            this.buttonY[i] += this.introReturnSpeed;
            if(this.buttonY[i] >= this.itemY[i]) {
               this.buttonPhase[i] = 5;
               this.buttonY[i] = this.itemY[i];
            }
         }

         // The hold phase draws button frame 2, every other started phase frame 0, and waiting
         // buttons are not drawn; even slots are mirrored as in the item list.
         if(this.buttonPhase[i] == 3) {
            if(i % 2 == 0) {
               this.buttonSprite.setTransform(Sprite.TRANS_MIRROR);
            } else {
               this.buttonSprite.setTransform(Sprite.TRANS_NONE);
            }

            this.buttonSprite.setFrame(2);
            this.buttonSprite.setPosition(this.getWidth() / 2 - this.buttonSprite.getWidth() / 2, this.buttonY[i]);
            this.buttonSprite.paint(g);
         } else if(this.buttonPhase[i] != 0) {
            if(i % 2 == 0) {
               this.buttonSprite.setTransform(Sprite.TRANS_MIRROR);
            } else {
               this.buttonSprite.setTransform(Sprite.TRANS_NONE);
            }

            this.buttonSprite.setFrame(0);
            this.buttonSprite.setPosition(this.getWidth() / 2 - this.buttonSprite.getWidth() / 2, this.buttonY[i]);
            this.buttonSprite.paint(g);
         }
      }

      // Only the last slot is checked; once it settles the item list takes over.
      if(this.buttonPhase[this.visibleItems - 1] == 5) {
         this.introRunning = false;
      }

   }

   public final void paintMainMenu(Graphics g) {
      // upper half of the image marks more items above, lower half more items below
      if(this.firstVisibleItem != 0) {
         // Anchor 17 is Graphics.TOP | HCENTER: the arrow is centred on the screen, its top half
         // an arrow height above the first slot.
         g.drawRegion(this.arrowsImage, 0, 0, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2, Sprite.TRANS_NONE, this.getWidth() / 2, this.itemY[0] - this.arrowsImage.getHeight() / 2, 17);
      }

      // The lower arrow shows when items remain past the window, placed just under the last slot.
      if(this.noSavedGame && this.firstVisibleItem + this.visibleItems < this.itemLabels.length || !this.noSavedGame && this.firstVisibleItem + this.visibleItems < this.itemLabelsWithContinue.length) {
         g.drawRegion(this.arrowsImage, 0, this.arrowsImage.getHeight() / 2, this.arrowsImage.getWidth(), this.arrowsImage.getHeight() / 2, Sprite.TRANS_NONE, this.getWidth() / 2, this.itemY[this.visibleItems - 1] + this.buttonSprite.getHeight(), 17);
      }

      // Draws items firstVisibleItem to firstVisibleItem + visibleItems - 1 into slots 0 to
      // visibleItems - 1; mirroring follows the item number, so the pattern shifts as the list
      // scrolls.
      for(int item = this.firstVisibleItem; item < this.visibleItems + this.firstVisibleItem; ++item) {
         if(item % 2 == 0) {
            this.buttonSprite.setTransform(Sprite.TRANS_MIRROR);
         } else {
            this.buttonSprite.setTransform(Sprite.TRANS_NONE);
         }

         if(item == this.menuIndex) {
            this.buttonSprite.setFrame(1);
         } else {
            this.buttonSprite.setFrame(0);
         }

         this.buttonSprite.setPosition(this.getWidth() / 2 - this.buttonSprite.getWidth() / 2, this.itemY[item - this.firstVisibleItem]);
         this.buttonSprite.paint(g);
         if(item == this.menuIndex) {
            this.paintItemLabel(g, item, true);
         } else {
            this.paintItemLabel(g, item, false);
         }
      }

   }

   public final void paintOptions(Graphics g) {
      PopupList.drawMessage(g, null);
      this.paintHeading(g, this.menuIndex);

      for(int i = 0; i < this.optionLabels.length; ++i) {
         if(this.optionIndex == i) {
            // optionLabels[i] * 2 is the plain frame of the label; paintOptionLabel adjusts it for
            // state and highlight.
            this.paintOptionLabel(g, this.optionLabels[i] * 2, i, true);
         } else {
            this.paintOptionLabel(g, this.optionLabels[i] * 2, i, false);
         }
      }

   }

   public final void paintInfo(Graphics g) {
      PopupList.drawMessage(g, null);
      this.paintHeading(g, this.menuIndex);
      PopupList.drawList(g, this.textLines);
   }

   /**
    * Draws the plain frame of the given menu item label, centred, 10 px below the top of the
    * popup.
    */
   private void paintHeading(Graphics g, int index) {
      if(this.noSavedGame) {
         this.labelSprite.setFrame(this.itemLabels[index] * 2);
      } else {
         this.labelSprite.setFrame(this.itemLabelsWithContinue[index] * 2);
      }

      this.labelSprite.setPosition(this.getWidth() / 2 - this.labelSprite.getWidth() / 2, this.getAvailableHeight() / 2 - PopupList.getPopupHeight() / 2 + 10);
      this.labelSprite.paint(g);
   }

   private void paintOptionLabel(Graphics g, int frame, int row, boolean selected) {
      // disabled options use the frames two further on
      if(row == 0 && this.soundState == -1 || row == 1 && this.vibrationState == -1) {
         // Example: sound label 1 gives frame 2, frame 4 when sound is off, and frame 5 when off
         // and highlighted.
         frame += 2;
      }

      if(selected) {
         ++frame;
      }

      this.labelSprite.setFrame(frame);
      this.labelSprite.setPosition(this.getWidth() / 2 - this.labelSprite.getWidth() / 2, this.getAvailableHeight() / 2 - PopupList.getPopupHeight() / 2 + 55 + row * this.labelSprite.getHeight());
      this.labelSprite.paint(g);
   }

   /**
    * Centres the item label vertically on its button slot; a highlighted item uses the odd frame.
    */
   private void paintItemLabel(Graphics g, int item, boolean selected) {
      int frame;
      if(this.noSavedGame) {
         frame = this.itemLabels[item] * 2;
      } else {
         frame = this.itemLabelsWithContinue[item] * 2;
      }

      if(selected) {
         ++frame;
      }

      this.labelSprite.setFrame(frame);
      this.labelSprite.setPosition(this.getWidth() / 2 - this.labelSprite.getWidth() / 2, this.itemY[item - this.firstVisibleItem] + this.buttonSprite.getHeight() / 2 - this.labelSprite.getHeight() / 2);
      this.labelSprite.paint(g);
   }

   /**
    * Stops the sounds when the sound option is on, judged by soundState rather than musicPlaying;
    * onRefresh restarts the loop under the same test.
    */
   public final void onPause() {
      if(this.soundState == 1) {
         ((MainScreen)super.owner).stopSounds();
      }

   }

   public final void onRefresh() {
      if(this.soundState == 1) {
         ((MainScreen)super.owner).startSound(this.musicFile, -1);
      }

   }
}
