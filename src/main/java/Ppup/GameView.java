/*
 * Holds the model and drawing for a four-seat card game: a Deck, a Board and four Seat objects
 * that share one seats array. update is called once per frame and moves the deck's phase forward,
 * seat by seat. messageTimer counts frames during which a message box shows and play is held back.
 * startRound either begins a hand or ends the game. render paints the table, the seats, the deck,
 * the board and the current message, and handleAction passes the player's keys to seat 0.
 */
package Ppup;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView
{
  private Image frameImage;
  private Image tileImage;
  /**
   * Stays true until startRound begins a hand. update returns true while it holds.
   */
  private boolean waiting = true;

  private Sound sndSelect;
  private Sound sndFlip;
  private Sound sndWin;
  public static boolean uploadMode = true;


  /**
   * Tone-format data passed to the Sound constructor.
   */
  byte[] winSoundData =
  { 2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66, -120, 49, 66, 16, 33, 68,
      -106, -96, 0 };

  byte[] flipSoundData =
  { 2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70, -124, 32, 66, -120, 35, 0, 0 };

  byte[] selectSoundData =
  { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2, -112, 45, 3, 16, 55, 0, 0 };

  private Font font;
  private Deck deck;
  private String message;
  /**
   * Counts the update calls left before play resumes. messageDelay is 8 frames, and it is halved
   * after each seat acts.
   */
  private int messageTimer;
  private int messageDelay;
  private int currentSeat;
  private Board arena;
  /**
   * Board receives this array while it still holds nulls. The constructor fills the same array
   * afterwards, so Board sees the seats through the shared reference.
   */
  private Seat seats[] =
  { null, null, null, null };
  /**
   * Indexed like seats; startRound pairs entries 0 and 2 against 1 and 3.
   */
  private String names[] =
  { "<你>", "皮皮", "歪歪", "萍萍" };

  public GameView() throws Exception
  {
    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    message = "";
    messageDelay = 8;
    currentSeat = 0;
    
    
    // Loaded from application resources. A failure propagates out of the constructor.
    frameImage = Image.createImage("/tk.png");
    tileImage = Image.createImage("/cc.png");
    
    sndSelect = new Sound(selectSoundData, Sound.FORMAT_TONE);
    sndFlip = new Sound(flipSoundData, Sound.FORMAT_TONE);
    sndWin = new Sound(winSoundData, Sound.FORMAT_TONE);
    deck = new Deck();
    arena = new Board(seats);
    for (int i = 0; i < seats.length; i++)
    {
      seats[i] = new Seat(deck, names[i], i, arena, seats);
    }

  }

  void playSelect()
  {
    // only play when sound is enabled and every sound reports a non-zero state
    if (!KeyConfigCanvas.soundOn)
    {
      return;
    }

    if (sndSelect.getState() == 0)
    {
      return;
    }

    if (sndFlip.getState() == 0)
    {
      return;
    }

    if (sndWin.getState() == 0)
    {
      return;
    }

    // Gain 240, played once.
    sndSelect.setGain(240);
    sndSelect.play(1);
  }

  void playFlip()
  {
    if (!KeyConfigCanvas.soundOn)
    {
      return;
    }

    if (sndSelect.getState() == 0)
    {
      return;
    }

    if (sndFlip.getState() == 0)
    {
      return;
    }

    if (sndWin.getState() == 0)
    {
      return;
    }

    sndFlip.setGain(240);
    sndFlip.play(1);
  }

  void playWin()
  {
    if (!KeyConfigCanvas.soundOn)
    {
      return;
    }

    if (sndSelect.getState() == 0)
    {
      return;
    }

    if (sndFlip.getState() == 0)
    {
      return;
    }

    if (sndWin.getState() == 0)
    {
      return;
    }

    sndWin.setGain(240);
    sndWin.play(1);
  }

  void drawMessage(String s, Graphics g)
  {
    int centerX = GameLoopCanvas.SCREEN_WIDTH >> 1;
    int centerY = GameLoopCanvas.SCREEN_HEIGHT >> 1;

    // The frame is centred. Text starts 3 px inside its corner, so a 100 px wide frame puts
    // x at 64 - (50 - 3) = 17.
    g.drawImage(frameImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

    int x = centerX - ((frameImage.getWidth() >> 1) - 3);
    int y = centerY - ((frameImage.getHeight() >> 1) - 3);

    g.setColor(0);

    Font saveFont = g.getFont();
    g.setFont(font);

    // A '\n' returns x to the first column and moves down one font height. Lines are not wrapped,
    // so each must fit the frame.
    int sx = x;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);

      if (c == '\n')
      {
        x = sx;
        y += font.getHeight();
      }
      else
      {
        g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
        x += font.charWidth(c);
      }
    }
    g.setFont(saveFont);
  }

  int getResult()
  {
    return arena.scoreTotal();
  }

  void startRound(boolean firstHand)
  {
    arena.nextTurn(firstHand);

    // Once a side passes A the game ends. A positive level difference names seats 0 and 2 as
    // winners, a negative one seats 1 and 3.
    if (arena.isGameOver())
    {
      waiting = true;
      messageTimer = messageDelay;

      final int diff = arena.levelDiff();
      if (diff > 0)
      {
        message = names[0] + "," + names[2] + "\n胜出";
      }
      else if (diff == 0)
      {
        message = "不分高低";
      }
      else
      {
        message = names[1] + "," + names[3] + "\n胜出";
      }
    }
    else
    {
      // The first hand has no banker yet, so drawing starts at seat 0. Later hands start at the
      // banker.
      if (firstHand)
      {
        message = "首轮抢庄";
        messageTimer = messageDelay;
        currentSeat = 0;
      }
      else
      {
        messageTimer = messageDelay;
        currentSeat = arena.getBanker();
        message = seats[currentSeat].getLabel() + "庄家";
      }

      // Seats are reset before the deck. Clearing waiting last lets update start running the
      // phases on the next frame.
      for (int i = 0; i < seats.length; i++)
      {
        seats[i].reset(firstHand);
      }
      deck.reset();
      playSelect();
      waiting = false;
    }
  }

  boolean update(GameLoopCanvas p)
  {
    int i;
    // A seat whose tick returns true holds the frame, and then a running message does too. Phases
    // advance only when every seat is idle and no message is counting down.
    for (i = 0; i < seats.length; i++)
    {
      if (seats[i].tick())
      {
        return false;
      }
    }
    if (messageTimer > 0)
    {
      messageTimer--;
      return false;
    }
    if (waiting)
    {
      return true;
    }
    // Phase 0 deals, 1 draws from the deck in seat order, 3 leads to 2, 2 lets seats act until the
    // board is full, and 5 starts the next round.
    switch (deck.getPhase())
    {
      case Deck.PHASE_START:
        if (deck.advanceDeal())
        {
          message = deck.getPhaseName();
          messageTimer = messageDelay;
        }
        break;

      case Deck.PHASE_DEALING:
        // With six or fewer cards left, drawing ends. A pending trump with no banker yet (nobody
        // claimed in the first round) ends the game, otherwise a card from the deck decides.
        // Without a pending trump, phase 3 begins.
        if (deck.remainingCards() <= 6)
        {
          if (arena.isTrumpPending())
          {
            if (arena.getBanker() < 0)
            {
              message = "无人抢庄\n游戏结束";
              messageTimer = messageDelay;
              waiting = true;
            }
            else
            {
              final Card card = deck.findMatchingCard(arena);
              message = "无人亮牌\n从底牌定";
              messageTimer = messageDelay;
              arena.startTurn(-1, card);
            }
          }
          else
          {
            messageTimer = messageDelay;
            deck.setPhase(Deck.PHASE_BURYING);
            message = deck.getPhaseName();
            currentSeat = arena.getBanker();
            playWin();
          }
        }
        else if (seats[currentSeat].drawCard())
        {
          if (currentSeat + 1 < seats.length)
          {
            currentSeat++;
          }
          else
          {
            currentSeat = 0;
          }
        }
        break;

      case Deck.PHASE_PLAYING:
        if (arena.isBoardFull())
        {
          final boolean win;
          messageTimer = messageDelay;
          currentSeat = arena.getWinner();
          message = seats[currentSeat].getLabel() + deck.getPhaseName();
          // The round ends when the trick winner has no cards left. Phase 5 then starts a
          // new round on a later update.
          win = seats[currentSeat].getTileCount() == 0;
          arena.endTurn(win);
          if (win)
          {
            messageTimer = messageDelay;
            message = arena.resultText();
            deck.setPhase(Deck.PHASE_OVER);
          }
        }
        else if (seats[currentSeat].tryAct())
        {
          if (currentSeat + 1 < seats.length)
          {
            currentSeat++;
          }
          else
          {
            currentSeat = 0;
            playFlip();
          }
          messageTimer = messageDelay >> 1;
          message = "";
        }
        break;

      case Deck.PHASE_BURYING:
        // advanceTurn returning true ends the banker's burying. Play then starts, and the message
        // names the banker.
        if (seats[currentSeat].advanceTurn())
        {
          messageTimer = messageDelay;
          deck.setPhase(Deck.PHASE_PLAYING);
          message = seats[currentSeat].getLabel() + deck.getPhaseName();
          playWin();
        }
        break;

      case Deck.PHASE_OVER:
        // Leaves this phase only through startRound(false), which resets the deck.
        startRound(false);
        break;
    }
    return false;
  }

  /**
   * Paints in layers: seats 1 to 3, the deck, the board, then seat 0, and the message last. The
   * tile grid starts 2 px in with a 1 px gap, so a 10 px tile lands at x = 2, 13, 24 and so on.
   */
  void render(Graphics g)
  {
    g.setColor(0x4F00);
    g.fillRect(0, 0, GameLoopCanvas.SCREEN_WIDTH, GameLoopCanvas.SCREEN_HEIGHT);

    for (int x = 2; x < GameLoopCanvas.SCREEN_WIDTH; x += 1 + tileImage.getWidth())
    {
      for (int y = 2; y < GameLoopCanvas.SCREEN_HEIGHT; y += 1 + tileImage.getHeight())
      {
        g.drawImage(tileImage, x, y, Graphics.LEFT | Graphics.TOP);
      }
    }
    g.setFont(font);
    for (int i = 1; i < seats.length; i++)
    {
      seats[i].paint(g);
    }
    deck.paint(g);
    arena.paint(g);
    seats[0].paint(g);
    if (messageTimer > 0 && message.length() > 0)
    {
      drawMessage(message, g);
    }
  }

  void setWaiting()
  {
    waiting = true;
  }

  boolean isWaiting()
  {
    return waiting;
  }

  void handleAction(int action)
  {
    // While cards are being drawn, keys go to seat 0's claim handling. Otherwise keys are ignored
    // while a message shows on another seat's turn, and in all other cases they move seat 0's
    // selection.
    switch (deck.getPhase())
    {
      case Deck.PHASE_DEALING:
        seats[0].handleClaimKey(action);
        break;

      default:
        if (messageTimer > 0 && currentSeat != 0)
        {
          return;
        }
        seats[0].navigate(action);
        break;
    }
  }

  void onEnter()
  {

  }

}
