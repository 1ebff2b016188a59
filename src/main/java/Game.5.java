import javax.microedition.lcdui.Image;

public final class Game {
   private static long startTime;
   private static boolean firstRun = true;
   private static boolean confirmPending = false;
   private static boolean exitPending = false;
   public static boolean active = false;
   private static boolean inTransition = false;
   public static boolean busy2 = false;
   public static int selectedIndex = -1;
   private static Image backgroundImage = null;
   public static boolean hasNewRecord;
   private static boolean aborted = false;
   private static byte menuState = 1;
   private static int awardIndex;
   public static byte currentSound = -1;
   private static boolean awardsOpen = false;
   private static boolean inputLocked = false;
   public static boolean cheatsEnabled = false;
   private static int scrollOffset = 0;
   private static byte difficulty = 0;
   private static String[] scoreKeys = new String[]{"scores1", "scores2", "scores3", "scores4", "scores5"};
   private static int pendingScreen = -1;
   private static boolean finished = false;
   private static boolean dirty = false;
   private static String[] aboutLines = null;
   private static byte labelPadWidth = 5;
   private static TextFont smallFont;
   static TextFont boldFont;
   private static int helpTopic = 0;
   private static int lastHelpTopic;
   private static short[] entryOffsets = new short[137];
   private static int cachedIndex = Integer.MIN_VALUE;
   private static int nextScreen = 0;
   private static int entryScrollMax;
   private static int entryScrollLimit;
   private static int entryScroll;
   private static int entryDragStart;
   private static int entryNameY;
   private static int entryListY;
   private static int selectedEntry;
   private static int bossPhase = 0;
   private static int actionPhase = 0;
   private static int dragOriginY = Integer.MIN_VALUE;
   static boolean dragging;
   private static boolean altColor = false;
   private static boolean cellAvailable = false;
   private static int awardPage = 0;
   private static int awardsX;
   private static int awardsScroll;
   private static int awardsDragStart;
   private static int resultH;
   private static int awardsY;
   private static char[] charBuffer;
   private static String[] awardDescriptions = new String[35];
   static CanvasHelper canvasHelper;

   private static void handleAwardsScreen(int event, int arg, int extra) {
      actionPhase = 16;
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("awards"));
            awardsX = currentTick();
            awardsScroll = 0;
            awardsDragStart = Integer.MIN_VALUE;
            resultH = 0;
            awardsY = currentTick();
            int leftSoftkey = DeviceConfig.hasAwardsPage() ? 12 : 0;
            setSlots(leftSoftkey, 0, 5);
            break;
         }
      case 1:
         awardPage = 0;
         break;
      case 5:
         setScreen(awardPage);
         break;
      case 9:
         switch(arg) {
         case 4:
            selectAward(resultH - 1);
            break;
         case 5:
            selectAward(resultH + 1);
            break;
         case 6:
            selectAward(resultH + 4);
            break;
         case 7:
            selectAward(resultH - 4);
            break;
         default:
            break;
         }
         break;
      case 10:
         {
            int offsetX = Screen.width - 480 >> 1;
            int offsetY = Screen.height - 640 >> 1;
            int gridSize;
            if ((gridSize = slotPosition(awardsX, 88)) != 0) {
               int clipTop = offsetY + 162;
               int clipBottom = offsetY + 442;
               Screen.graphics.setClip(0, Screen.height - clipBottom, Screen.width, clipBottom - clipTop);

               for(int row = 0; row < 9; ++row) {
                  int centerY = offsetY + 398 - row * 96 + awardsScroll;
                  int top = centerY - (gridSize >> 1);
                  int bottom = top + gridSize;
                  if (Math.max(top, clipTop) < Math.min(bottom, clipBottom)) {
                     int index;
                     for(int col = 0; col < 4 && (index = (row << 2) + col) < 35; ++col) {
                        int left = offsetX + 32 + col * 96;
                        int right = offsetX + 120 + col * 96;
                        prepareCell();
                        altColor = index == resultH;
                        cellAvailable = GameHolder.session.isUnlocked(index);
                        // narrow screens: squeeze the four columns to fit
                        if (offsetX < 0) {
                           int cellWidth = right - left - 4;
                           right = (left = col * cellWidth + (col - 1 << 2)) + cellWidth;
                        }

                        drawFrame(left, right, top, bottom);
                        if (gridSize == 88) {
                           NodeTree.setOrigin(left + right >> 1, centerY);
                           NodeTree.drawChildren(awardCoords[index], 0);
                           if (!GameHolder.session.isUnlocked(index)) {
                              NodeTree.drawChildren(17965, 0);
                           }
                        }
                     }
                  }
               }

               Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
            }

            int barSize;
            if ((barSize = slotPosition(awardsX, 280)) != 0) {
               int barLeft = offsetX + 434;
               int barRight = offsetX + 446;
               int barTop = offsetY + 302 - (barSize >> 1);
               int barBottom = barTop + barSize;
               if (offsetX < 0) {
                  barLeft = (barRight = Screen.width) - 12;
               }

               drawProgress(barLeft, barRight, barTop, barBottom, 856, 280, awardsScroll);
            }

            int panelSize;
            if ((panelSize = slotPosition(awardsY, 72)) != 0) {
               int panelLeft = offsetX + 32;
               int panelRight = offsetX + 448;
               int panelTop = 106 - (panelSize >> 1);
               int panelBottom = panelTop + panelSize;
               drawPanel(panelLeft, panelRight, panelTop, panelBottom);
               if (panelSize == 72) {
                  String description = awardDescriptions[resultH];
                  int separator;
                  // text before '|' is the title, the rest is the description body
                  if ((separator = Screen.indexOf(description, '|')) > 1) {
                     drawLabel(description, 0, separator, boldFont, 'C', offsetX + 240, 'T', 142);
                     if (offsetX < 0) {
                        boldFont.drawWrapped(Screen.graphics, description, separator + 1, description.length() - (separator + 1), 0, 4, Screen.height - (142 - boldFont.lineHeight()), Screen.width - 8, 72, 20);
                        break;
                     }

                     boldFont.drawWrapped(Screen.graphics, description, separator + 1, description.length() - (separator + 1), 0, offsetX + 36, Screen.height - (142 - boldFont.lineHeight()), 408, 72, 20);
                     break;
                  }

                  if (offsetX < 0) {
                     boldFont.drawWrapped(Screen.graphics, description, 0, description.length(), 0, 4, Screen.height - (142 - boldFont.lineHeight()) - boldFont.lineHeight(), Screen.width - 8, 72, 20);
                     break;
                  }

                  boldFont.drawWrapped(Screen.graphics, description, 0, description.length(), 0, offsetX + 36, Screen.height - (142 - boldFont.lineHeight()) - boldFont.lineHeight(), 408, 72, 20);
               }
            }
            break;
         }
      case 15:
         {
            int offsetX = Screen.width - 480 >> 1;
            int offsetY = Screen.height - 640 >> 1;
            if (offsetX + 32 <= EventInput.lastX && EventInput.lastX < offsetX + 446 && offsetY + 162 <= EventInput.lastY && EventInput.lastY < offsetY + 442) {
               awardsDragStart = awardsScroll;
               return;
            }
            break;
         }
      case 16:
         if (awardsDragStart != Integer.MIN_VALUE && !dragging) {
            awardsScroll = Screen.clamp(awardsDragStart + (EventInput.lastY - dragOriginY), 0, 576);
         }
         break;
      case 17:
         if (awardsDragStart != Integer.MIN_VALUE) {
            awardsDragStart = Integer.MIN_VALUE;
            if (dragging) {
               int offsetY = Screen.height - 640 >> 1;
               int clipTop = offsetY + 162;
               int clipBottom = offsetY + 442;
               int touched;
               findCell:
               {
                  if (clipTop <= EventInput.lastY && EventInput.lastY < clipBottom) {
                     int gridSize;
                     if ((gridSize = slotPosition(awardsX, 88)) == 0) {
                        touched = Integer.MIN_VALUE;
                     } else {
                        int offsetX = Screen.width - 480 >> 1;

                        for(int row = 0; row < 9; ++row) {
                           int top = offsetY + 398 - row * 96 + awardsScroll - (gridSize >> 1);
                           int bottom = top + gridSize;
                           if (top <= EventInput.lastY && EventInput.lastY < bottom) {
                              int index;
                              for(int col = 0; col < 4 && (index = (row << 2) + col) < 35; ++col) {
                                 int left = offsetX + 32 + col * 96;
                                 int right = offsetX + 120 + col * 96;
                                 if (offsetX < 0) {
                                    int cellWidth = right - left - 4;
                                    right = (left = col * cellWidth + (col - 1 << 2)) + cellWidth;
                                 }

                                 if (left <= EventInput.lastX && EventInput.lastX < right) {
                                    touched = index;
                                    break findCell;
                                 }
                              }
                           }
                        }

                        touched = Integer.MIN_VALUE;
                     }
                  } else {
                     touched = Integer.MIN_VALUE;
                  }
               }

               if (touched != Integer.MIN_VALUE) {
                  if (touched == resultH) {
                     clampAwardScroll();
                     break;
                  }

                  selectAward(touched);
               }
            }
         }
         break;
      case 24:
         if (awardPage == 14) {
            pendingScreen = 16;
         } else if (awardPage == 3) {
            pendingScreen = 16;
         } else if (awardPage == 13) {
            pendingScreen = 13;
         }

         setScreen(30);
         break;
      case 27:
         pendingScreen = 13;
         setScreen(30);
         break;
      default:
         handleCommandEvent(event, arg);
         break;
      }

      actionPhase = 0;
   }

   private static void selectAward(int index) {
      if (index >= 0 && index < 35) {
         resultH = index;
         clampAwardScroll();
      }

   }

   private static void clampAwardScroll() {
      int row = resultH / 4;
      awardsScroll = Math.min(awardsScroll = Math.max(awardsScroll, -192 + row * 96), 0 + row * 96);
   }

   private static void handleInfoScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("information"));
         addItemEnabled(0, Localization.get("about_program"), true);
         addItemEnabled(1, Localization.get("help"), true);
         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(3);
         return;
      case 7:
         switch(arg) {
         case 0:
            setScreen(18);
            return;
         case 1:
            logDebug("track Lookhelp, kliknuli Spravka v glavnom menu");
            helpTopic = 17;
            setScreen(19);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   private static void handleAboutScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("about_program"));
         initLayout();
         layoutText(TextFont.format(Localization.get("about_text"), new Object[]{(Settings.showVersionDot() ? "." : "") + Main.versionInfo + (Settings.showBuildDot() ? "." : "")}), false, false);
         if (Main.sprtFlag && !DeviceConfig.hasPendingError()) {
            Main.sprtFlag = false;
         }

         if (Main.sprtFlag) {
            setSlots(11, 0, 5);
            return;
         }

         if (finished && dirty) {
            setSlots(8, 0, 5);
            return;
         }

         setSlots(0, 0, 5);
         return;
      case 5:
         if (finished) {
            if (aboutLines[3] != null) {
               Browser.openUrl(aboutLines[3]);
            }

            Main.stop();
            return;
         }

         setScreen(17);
         return;
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   private static void handleHelpScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("help"));
         initLayout();
         showHelpTopic(0);
         setSlots(0, 0, 5);
         return;
      case 1:
         helpTopic = 0;
         return;
      case 5:
         setScreen(helpTopic);
         return;
      case 19:
         switch(lastHelpTopic) {
         case 1:
            showHelpTopic(0);
            return;
         case 2:
            showHelpTopic(1);
            return;
         default:
            return;
         }
      case 20:
         switch(lastHelpTopic) {
         case 0:
            showHelpTopic(1);
            return;
         case 1:
            showHelpTopic(2);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   private static void showHelpTopic(int topic) {
      switch(topic) {
      case 0:
         layoutText(hasNewRecord ? Localization.get("help_control_touch") : Localization.get("help_control"), false, true);
         break;
      case 1:
         layoutText(Localization.get("help_game_modes"), true, true);
         break;
      case 2:
         layoutText(Localization.get("help_bonuses"), true, false);
         break;
      default:
         break;
      }

      lastHelpTopic = topic;
   }

   private static void handleSettingsScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(Localization.get("settings"));
         addItemEnabled(1, Localization.get("profile"), true);
         addItemEnabled(2, Localization.get("sound_toggle"), aborted);
         addItemEnabled(4, Localization.get("vibro_toggle"), CanvasHelper.vibroEnabled);
         if (Localization.hasLanguages()) {
            addItemEnabled(5, Localization.get("LANG"), true);
         }

         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(3);
         return;
      case 7:
         switch(arg) {
         case 1:
            setScreen(21);
            return;
         case 2:
            if (aborted = !aborted) {
               playSound((byte)0, -1);
            } else {
               stopSound(currentSound);
            }

            difficulty = 0;
            setItemEnabled(2, aborted);
            return;
         case 4:
            menuState = (byte)((CanvasHelper.vibroEnabled = !CanvasHelper.vibroEnabled) ? 1 : 0);
            setItemEnabled(4, CanvasHelper.vibroEnabled);
            return;
         case 5:
            actionPhase = 20;
            setScreen(29);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   private static void handleProfilesScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         setLabel(GameHolder.session.getTitle());
         addItemEnabled(0, Localization.get("create_new"), Network.profileCount() < Math.min(20, 6));
         addItemEnabled(1, Localization.get("choose"), true);
         addItemEnabled(2, Localization.get("remove"), Network.profileCount() > 1);
         setSlots(4, 0, 5);
         return;
      case 5:
         setScreen(20);
         return;
      case 7:
         switch(arg) {
         case 0:
            if (Network.profileCount() < Math.min(20, 6)) {
               Screen.nameBuffer = "";
               nextScreen = 21;
               setScreen(22);
               return;
            }

            replaceBanner(Localization.get("profiles_limit"), 1);
            return;
         case 1:
            bossPhase = 21;
            setScreen(23);
            return;
         case 2:
            if (Network.profileCount() > 1) {
               setScreen(24);
               return;
            }

            replaceBanner(Localization.get("remove_last_profile"), 1);
            return;
         default:
            return;
         }
      default:
         handleCommandEvent(event, arg);
         return;
      }
   }

   private static void handleEnterNameScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("enter_name"));
            entryNameY = currentTick();
            Screen.cursor = 0;
            // split the entry alphabet at '|' once; slot 0 is the delete key
            if (cachedIndex == Integer.MIN_VALUE) {
               int length = charBuffer.length;
               int pos = 0;
               int count = 1;

               while(true) {
                  int start = pos;

                  for(; pos != length && charBuffer[pos] != '|'; ++pos) {
                  }

                  entryOffsets[count] = (short)start;
                  ++count;
                  if (pos == length) {
                     cachedIndex = count;
                     break;
                  }

                  ++pos;
               }
            }

            entryListY = currentTick();
            entryScrollMax = (cachedIndex + 7) / 8 * 48 - 8;
            entryScrollLimit = Math.max((Screen.height - 640 + 368 - 88 + 8) / 48, 1) * 48 - 8;
            entryScroll = 0;
            selectedEntry = 0;
            setSlots(8, 9, Network.profileCount() != 0 ? 5 : 0);
            return;
         }
      case 1:
         nextScreen = 0;
         return;
      case 5:
         setScreen(nextScreen);
         return;
      case 9:
         switch(arg) {
         case 4:
            selectEntry(selectedEntry - 1);
            return;
         case 5:
            selectEntry(selectedEntry + 1);
            return;
         case 6:
            selectEntry(selectedEntry + 8);
            return;
         case 7:
            selectEntry(selectedEntry - 8);
            break;
         default:
            break;
         }
         return;
      case 10:
         {
            int baseY = Screen.height - 640;
            int offsetX = Screen.width - 480 >> 1;
            int boxSize;
            if ((boxSize = slotPosition(entryNameY, 48)) != 0) {
               int boxLeft = offsetX + 30;
               int boxRight = offsetX + 450;
               int boxCenter = baseY + 406;
               int boxTop = boxCenter - (boxSize >> 1);
               int boxBottom = boxTop + boxSize;
               drawPanel(boxLeft, boxRight, boxTop, boxBottom);
               if (boxSize == 48) {
                  int textX = offsetX + 42;
                  if (offsetX < 0) {
                     textX = 4 + (smallFont.stringWidth("X") >> 1);
                  }

                  Screen.graphics.setClip(offsetX + 42, Screen.height - (baseY + 422), 396, 32);
                  if (smallFont.stringWidth(Localization.get("entry_items"), 0, Screen.cursor) <= 396) {
                     drawLabel(smallFont, 'L', textX, 'C', boxCenter);
                  } else {
                     drawLabel(smallFont, 'R', textX, 'C', boxCenter);
                  }

                  Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
               }
            }

            int gridSize;
            if ((gridSize = slotPosition(entryListY, 40)) != 0) {
               int step = 48;
               int centerY = 88 + entryScrollLimit - 20 + entryScroll;
               int top = centerY - (gridSize >> 1);
               int bottom = top + gridSize;
               int col = 0;
               int clipBottom = 88 + entryScrollLimit;
               Screen.graphics.setClip(0, Screen.height - clipBottom, Screen.width, clipBottom - 88);

               for(int index = 0; index < cachedIndex; ++index) {
                  if (Math.max(top, 88) < Math.min(bottom, clipBottom)) {
                     int gridLeft = offsetX + 52;
                     if (offsetX < 0) {
                        gridLeft = 2;
                        step = 40 + (Screen.width - 320) / 7;
                     }

                     int left = gridLeft + col * step;
                     int right = left + 40;
                     prepareCell();
                     altColor = index == selectedEntry;
                     drawFrame(left, right, top, bottom);
                     if (gridSize == 40) {
                        if (index == 0) {
                           NodeTree.setOrigin(left + right >> 1, centerY);
                           NodeTree.drawChildren(17979, 0);
                        } else {
                           drawLabel(Localization.get("entry_items"), entryOffsets[index], 1, smallFont, 'C', left + right >> 1, 'C', centerY);
                        }
                     }
                  }

                  if (++col == 8) {
                     centerY -= 48;
                     top -= 48;
                     bottom -= 48;
                     col = 0;
                  }
               }

               Screen.graphics.setClip(0, 0, Screen.width, Screen.height);
            }

            if (entryScrollLimit < entryScrollMax) {
               int barSize;
               if ((barSize = slotPosition(entryListY, entryScrollLimit)) != 0) {
                  int barLeft = offsetX + 444;
                  int barRight = offsetX + 464;
                  int barTop = (88 + (88 + entryScrollLimit) >> 1) - (barSize >> 1);
                  int barBottom = barTop + barSize;
                  drawProgress(barLeft, barRight, barTop, barBottom, entryScrollMax, entryScrollLimit, entryScroll);
               }
               return;
            }
            break;
         }
      case 14:
         {
            boolean created;
            if (Screen.cursor == 0) {
               created = false;
            } else if (Network.findProfile(new String(Screen.nameBuffer.trim())) == -1) {
               created = false;
            } else {
               created = true;
            }

            if (created) {
               logDebug("track Profilecreate, sozdali profil");
               setScreen(nextScreen);
               return;
            }
            break;
         }
      case 15:
         {
            int offsetX = Screen.width - 480 >> 1;
            int gridLeft = offsetX + 52;
            int gridRight = offsetX + 428;
            int gridBottom = 88 + entryScrollLimit;
            if (gridLeft <= EventInput.lastX && EventInput.lastX < gridRight && 88 <= EventInput.lastY && EventInput.lastY < gridBottom) {
               entryDragStart = entryScroll;
               return;
            }
            break;
         }
      case 16:
         if (entryDragStart != Integer.MIN_VALUE && !dragging && entryScrollLimit < entryScrollMax) {
            entryScroll = Screen.clamp(entryDragStart + (EventInput.lastY - dragOriginY), 0, entryScrollMax - entryScrollLimit);
            return;
         }
         break;
      case 17:
         if (entryDragStart != Integer.MIN_VALUE) {
            entryDragStart = Integer.MIN_VALUE;
            if (dragging) {
               int gridBottom = 88 + entryScrollLimit;
               int touched;
               findEntry:
               {
                  if (88 <= EventInput.lastY && EventInput.lastY < gridBottom) {
                     int offsetX = Screen.width - 480 >> 1;
                     int gridLeft = offsetX + 52;
                     if (gridLeft <= EventInput.lastX && EventInput.lastX < offsetX + 428) {
                        int step = 48;
                        int bottom = 88 + entryScrollLimit + entryScroll;
                        int top = bottom - 40;
                        int col = 0;

                        for(int index = 0; index < cachedIndex; ++index) {
                           if (top <= EventInput.lastY && EventInput.lastY < bottom) {
                              int rowLeft = gridLeft;
                              if (offsetX < 0) {
                                 rowLeft = 2;
                                 step = 40 + (Screen.width - 320) / 7;
                              }

                              int left = rowLeft + col * step;
                              int right = left + 40;
                              if (left <= EventInput.lastX && EventInput.lastX < right) {
                                 touched = index;
                                 break findEntry;
                              }
                           }

                           if (++col == 8) {
                              top -= 48;
                              bottom -= 48;
                              col = 0;
                           }
                        }

                        touched = Integer.MIN_VALUE;
                     } else {
                        touched = Integer.MIN_VALUE;
                     }
                  } else {
                     touched = Integer.MIN_VALUE;
                  }
               }

               if (touched != Integer.MIN_VALUE) {
                  if (touched == selectedEntry) {
                     clampEntryScroll();
                  } else {
                     selectEntry(touched);
                  }

                  while(Screen.nameBuffer.length() < labelPadWidth) {
                     Screen.nameBuffer = Screen.nameBuffer + " ";
                  }

                  applyEntryChar();
               }
               return;
            }
         }
         break;
      default:
         handleCommandEvent(event, arg);
         break;
      }

   }

   private static void selectEntry(int index) {
      if (index >= 0 && index < cachedIndex) {
         selectedEntry = index;
         clampEntryScroll();
      }

   }

   private static void clampEntryScroll() {
      int row = selectedEntry / 8;
      entryScroll = Math.min(entryScroll = Math.max(entryScroll, row * 48 - entryScrollLimit + 40), row * 48);
   }

   private static void applyEntryChar() {
      if (selectedEntry == 0) {
         if (Screen.cursor != 0) {
            --Screen.cursor;
         }
      } else if (Screen.cursor < Screen.nameBuffer.length() && Screen.cursor < labelPadWidth) {
         Screen.setChar(Screen.cursor++, charBuffer[entryOffsets[selectedEntry]]);
      }

      CanvasHelper.refresh(awardIndex);
   }

   private static void handleChooseProfileScreen(int event, int arg, int extra) {
      switch(event) {
      case 0:
         {
            setLabel(Localization.get("choose_profile"));
            int count = Network.profileCount();

            for(int index = 0; index < count; ++index) {
               String name = Network.profileName(index);
               addItemEnabled(index, name, true);
            }

            setSlots(4, 0, GameHolder.session != null ? 5 : 10);
            return;
         }
      case 1:
         if (actionPhase == 0) {
            bossPhase = 0;
            return;
         }
         break;
      case 5:
         setScreen(bossPhase);
         return;
      case 7:
         Network.selectProfile(arg);
         setScreen(bossPhase);
         return;
      case 21:
         pendingScreen = 23;
         setScreen(30);
         return;
      default:
         handleCommandEvent(event, arg);
         break;
      }

   }

}
