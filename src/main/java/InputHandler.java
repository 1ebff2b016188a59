/*
 * Buffers raw input events and turns them into held-direction state and game callbacks. enqueue
 * can be called from any thread and stores events in a fixed 100-slot ring buffer. processInput
 * then drains the buffer on its caller's thread: pollEvent copies each event's type and value into
 * Screen.posX and Screen.posY, which also carry unpacked pointer coordinates. Type 0 and 1 events
 * set and clear straight and diagonal direction flags and pass key presses to Game. Types 2 to 4
 * report pointer press, drag and release with packed coordinates. isLeft, isRight, isDown and isUp
 * combine each straight flag with its two diagonals.
 */
import javax.microedition.lcdui.Canvas;

public final class InputHandler {
   static boolean leftHeld = false;
   static boolean rightHeld = false;
   static boolean downHeld = false;
   static boolean upHeld = false;
   private static boolean upRightHeld = false;
   private static boolean upLeftHeld = false;
   private static boolean downLeftHeld = false;
   private static boolean downRightHeld = false;
   /**
    * Integer.MIN_VALUE until the first pointer event arrives.
    */
   static int pointerX = Integer.MIN_VALUE;
   static int pointerY = Integer.MIN_VALUE;
   // ring buffer of pending input events: event type and its value
   private static byte[] queueTypes = new byte[100];
   private static int[] queueValues = new int[100];
   private static int queueHead = 0;
   private static int queueCount = 0;

   static void processInput() {
      while(pollEvent()) {
         // Both values must be read before unpackPoint overwrites the same Screen fields.
         int type = Screen.posX;
         int value = Screen.posY;
         int action;
         switch(type) {
         case 0:
            // key pressed: a new direction cancels the opposing ones
            switch(action = translateKey(value)) {
            case 4:
               leftHeld = true;
               downRightHeld = upRightHeld = rightHeld = false;
               break;
            case 5:
               rightHeld = true;
               downLeftHeld = upLeftHeld = leftHeld = false;
               break;
            case 6:
               downHeld = true;
               upRightHeld = upLeftHeld = upHeld = false;
               break;
            case 7:
               upHeld = true;
               downRightHeld = downLeftHeld = downHeld = false;
               break;
            case 9:
               upRightHeld = true;
               downLeftHeld = upLeftHeld = leftHeld = downRightHeld = rightHeld = false;
               break;
            case 10:
               upLeftHeld = true;
               downLeftHeld = leftHeld = downRightHeld = upRightHeld = rightHeld = false;
               break;
            case 11:
               downLeftHeld = true;
               upLeftHeld = leftHeld = downRightHeld = upRightHeld = rightHeld = false;
               break;
            case 12:
               downRightHeld = true;
               downLeftHeld = upLeftHeld = leftHeld = upRightHeld = rightHeld = false;
            }

            // Every press is forwarded, including action 0 for keys that translateKey does not
            // recognize.
            Game.handleKeyPress(action);
            break;
         case 1:
            // key released
            switch(translateKey(value)) {
            case 4:
               leftHeld = false;
               break;
            case 5:
               rightHeld = false;
               break;
            case 6:
               downHeld = false;
               break;
            case 7:
               upHeld = false;
               break;
            case 9:
               upRightHeld = false;
               break;
            case 10:
               upLeftHeld = false;
               break;
            case 11:
               downLeftHeld = false;
               break;
            case 12:
               downRightHeld = false;
            }
            break;
         case 2:
            unpackPoint(value);
            pointerX = Screen.posX;
            // y is flipped so that it counts from the bottom of the screen
            pointerY = GameCanvas.screenHeight - (Screen.posY + 1);
            Game.pointerPressed();
            break;
         case 3:
            unpackPoint(value);
            pointerX = Screen.posX;
            pointerY = GameCanvas.screenHeight - (Screen.posY + 1);
            Game.pointerDragged();
            break;
         case 4:
            unpackPoint(value);
            pointerX = Screen.posX;
            pointerY = GameCanvas.screenHeight - (Screen.posY + 1);
            Game.pointerReleased();
         }
      }

   }

   /**
    * Returns false when the buffer is empty. Otherwise it moves the head event into Screen.posX
    * and Screen.posY and advances the head, wrapping at 100. It is synchronized with enqueue on
    * the class monitor.
    */
   private static synchronized boolean pollEvent() {
      if(queueCount == 0) {
         return false;
      } else {
         Screen.posX = queueTypes[queueHead];
         Screen.posY = queueValues[queueHead];
         ++queueHead;
         if(queueHead == 100) {
            queueHead = 0;
         }

         --queueCount;
         return true;
      }
   }

   /**
    * Codes from Main.mapKey take priority. Anything else falls back to the keypad layout, where 2,
    * 4, 6 and 8 give the straight actions 7, 4, 5 and 6, and 1, 3, 7 and 9 give the diagonals 10,
    * 9, 11 and 12.
    */
   private static int translateKey(int keyCode) {
      switch(Main.mapKey(keyCode)) {
      case 0:
         return 7;
      case 1:
         return 6;
      case 2:
         return 4;
      case 3:
         return 5;
      case 4:
         return 3;
      case 5:
         return 1;
      case 6:
         return 2;
      case 7:
         return 17;
      default:
         switch(keyCode) {
         case Canvas.KEY_POUND:
            return 14;
         case Canvas.KEY_STAR:
            return 13;
         case Canvas.KEY_NUM0:
            return 8;
         case Canvas.KEY_NUM1:
            return 10;
         case Canvas.KEY_NUM2:
            return 7;
         case Canvas.KEY_NUM3:
            return 9;
         case Canvas.KEY_NUM4:
            return 4;
         case Canvas.KEY_NUM5:
            return 3;
         case Canvas.KEY_NUM6:
            return 5;
         case Canvas.KEY_NUM7:
            return 11;
         case Canvas.KEY_NUM8:
            return 6;
         case Canvas.KEY_NUM9:
            return 12;
         default:
            return 0;
         }
      }
   }

   static boolean isLeft() {
      return leftHeld || downLeftHeld || upLeftHeld;
   }

   static boolean isRight() {
      return rightHeld || downRightHeld || upRightHeld;
   }

   static boolean isDown() {
      return downHeld || downLeftHeld || downRightHeld;
   }

   static boolean isUp() {
      return upHeld || upLeftHeld || upRightHeld;
   }

   /**
    * x goes in the low 16 bits and y in the high bits. For example, x=10 and y=20 give 0x0014000A,
    * and x=-1 keeps 0xFFFF, which unpackPoint turns back into -1.
    */
   static int packPoint(int x, int y) {
      return x & 0xFFFF | y << 16;
   }

   private static void unpackPoint(int packed) {
      Screen.posX = (short)packed;
      // The arithmetic shift keeps the sign of y.
      Screen.posY = packed >> 16;
   }

   /**
    * Events are dropped silently while 100 are pending. The slot index wraps, so head 95 with
    * count 10 writes slot 5.
    */
   public static synchronized void enqueue(int type, int value) {
      if(queueCount < 100) {
         int index = queueHead + queueCount;
         if(index >= 100) {
            index -= 100;
         }

         queueTypes[index] = (byte)type;
         queueValues[index] = value;
         ++queueCount;
      }
   }
}
