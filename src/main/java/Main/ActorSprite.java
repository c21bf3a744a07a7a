/*
 * ActorSprite is one animated object in a fish-eating game: the hero the player steers, the fish
 * that roam, and several special actors built by the int constructor. The constructor sets up
 * kinds 1, 6, 7 and 9, and kind 3 on screens at least 240 wide, while configure sets up a fish and
 * initHero sets up the hero. updateAndDraw runs each frame. It draws the object, then advances a
 * timerA/mode state machine for non-hero actors and settles contact with GameUtil.hero. The move
 * methods either move the hero or scroll GameUtil.worldX/worldY and shift the other actors, bombs
 * and active effects by the same amount. Shared state lives in static fields of GameUtil and
 * GameScreen, such as the actor list GameUtil.objects and the cached pack GameScreen.actPack.
 */
package Main;

import app.sprite.ResourcePack;
import app.sprite.SpritePlayer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends SpritePlayer, which supplies animation loading and drawing and the x and y screen
 * coordinates used throughout.
 */
public final class ActorSprite extends SpritePlayer {

	/**
	 * Holds the body width from getBodyWidth once an animation is loaded, and serves as the width
	 * in placement, bounds and the proximity box.
	 */
	public int offsetLeft;
	/**
	 * Holds the body height from getBodyHeight, and serves as the height in y clamping and the
	 * proximity box.
	 */
	public int offsetRight;
	/**
	 * Pixels per move() call along x, set to 4 by the constructor for every kind.
	 */
	public int speed;
	// extra margin around the sprite used for the proximity check
	private int nearMargin;
	/**
	 * Countdown ticked in updateAndDraw; when it reaches 0, the current mode's timed phase ends.
	 */
	public int timerA;
	/**
	 * Static, so one /Obj.png image loaded by initHero is shared by all instances and drawn above
	 * the hero while heroMarkTimer runs.
	 */
	private static Image actImg;
	/**
	 * Kind tag. 1 is the hero, 0 marks an actor for removal, and higher values select the draw and
	 * behaviour branches in updateAndDraw.
	 */
	public int typeLabel;
	/**
	 * Compared with the hero's sizeClass to decide whether the hero eats this actor or gets
	 * bitten.
	 */
	public int sizeClass;
	/**
	 * Facing and travel direction: 0 moves toward larger x, 1 toward smaller x.
	 */
	public int dir;
	/**
	 * State of the per-actor machine in updateAndDraw, where 1 is a turn in progress, 3 approaches
	 * the hero and 4 moves away.
	 */
	public int mode;
	/**
	 * Text position used only on screens 128 px wide or less.
	 */
	private int labelX;
	private int labelY;

	/**
	 * Kinds 0, 2, 4, 5, 8 and any unknown value leave every field but speed at its default.
	 */
	public ActorSprite(
			int i) {

		speed = 4;
		switch (i) {
		default:
			return;

		case 0: // '\0'
			return;

		case 1: // '\001'
			ActorSprite actorsprite = this;
			// Label 9998 routes drawing to the mode 6/7/8 branch in updateAndDraw.
			actorsprite.typeLabel = 9998;

			// actPack is loaded lazily, picked by screen width and, on wide screens, by channel
			// code. This kind keeps it cached, while kinds 3, 6 and 7 set it back to null after
			// loading.
			if (GameScreen.actPack == null) {
				if (GameUtil.screenWidth >= 240) {
					if (AppConfig.channelCode.equals("N97"))
						GameScreen.actPack = new ResourcePack("/act_N97.b");
					else if (AppConfig.channelCode.equals("E62"))
						GameScreen.actPack = new ResourcePack("/act_E62.b");
					else
						GameScreen.actPack = new ResourcePack("/act.b");
				} else if (GameUtil.screenWidth >= 176
						&& GameUtil.screenWidth < 240)
					GameScreen.actPack = new ResourcePack("/act_176.b");
				else
					GameScreen.actPack = new ResourcePack("/act_128.b");
			}
			actorsprite.loadWith("/perl.a", GameScreen.actPack);
			actorsprite.setGroupAndSeq(
					0, 1);
			// offsetLeft and offsetRight store body width and height, not offsets.
			actorsprite.offsetLeft = actorsprite.getBodyWidth();
			actorsprite.offsetRight = actorsprite.getBodyHeight();
			// The actor is centred horizontally and starts below the visible area by its own
			// height plus worldRangeY and worldY.
			actorsprite.x = GameUtil.screenWidth / 2 - actorsprite.offsetLeft / 2;
			actorsprite.y = GameUtil.screenHeight + actorsprite.offsetRight
					+ GameUtil.worldRangeY + GameUtil.worldY;
			// Mode 6 with timerA 50 starts a cycle: after 50 ticks it becomes mode 7, then mode 8,
			// then mode 6 again.
			actorsprite.mode = 6;
			actorsprite.timerA = 50;
			return;

		case 2: // '\002'
			return;

		case 3: // '\003'
			ActorSprite actorsprite1 = this;
			// On narrower screens nothing is set here, so the actor keeps typeLabel 0.
			if (GameUtil.screenWidth >= 240) {
				actorsprite1.typeLabel = 27;
				actorsprite1.sizeClass = 1000;

				if (GameScreen.actPack == null) {
					if (GameUtil.screenWidth >= 240) {
						if (AppConfig.channelCode.equals("N97"))
							GameScreen.actPack = new ResourcePack("/act_N97.b");
						else if (AppConfig.channelCode.equals("E62"))
							GameScreen.actPack = new ResourcePack("/act_E62.b");
						else
							GameScreen.actPack = new ResourcePack("/act.b");
					} else if (GameUtil.screenWidth >= 176
							&& GameUtil.screenWidth < 240)
						GameScreen.actPack = new ResourcePack("/act_176.b");
					else
						GameScreen.actPack = new ResourcePack("/act_128.b");
				}
				actorsprite1.loadWith("/shayu.a", GameScreen.actPack);

				// Clearing the cache makes the next user of actPack load it again.
				GameScreen.actPack = null;

				actorsprite1.offsetLeft = actorsprite1.getBodyWidth();
				actorsprite1.offsetRight = actorsprite1.getBodyHeight();
				// 0 = enter from the left, 1 = enter from the right
				int side = (GameUtil.random.nextInt() >>>1) % 2;
				// Side 0 puts the right edge just left of the playfield offset, and side 1 puts x
				// at screenWidth. For example, width 40, offset 10 and screen 240 give x -30 for
				// side 0 and 240 for side 1.
				actorsprite1.x = -actorsprite1.offsetLeft
						+ GameUtil.offsets[GameUtil.chosenLevel]
						+ (GameUtil.screenWidth + actorsprite1.offsetLeft - GameUtil.offsets[GameUtil.chosenLevel])
						* side;
				// Only side 0 yields x below screenWidth, so left-entering actors face right with
				// dir 0.
				if (actorsprite1.x < GameUtil.screenWidth) {
					actorsprite1.dir = 0;
					actorsprite1.setSequence(1);
				} else {
					actorsprite1.setSequence(0);
					actorsprite1.dir = 1;
				}
				// y falls in [-tileSize, screenHeight + tileSize - height - tileSize). For
				// example, screen 240, tile 20 and body 30 give 0..229 minus 20, so -20..209.
				actorsprite1.y = (GameUtil.random.nextInt() >>>1)
						% (GameUtil.screenHeight
								+ GameUtil.tileSizes[GameUtil.chosenLevel] - actorsprite1.offsetRight)
						- GameUtil.tileSizes[GameUtil.chosenLevel];
				// In mode 12, updateAndDraw moves the actor 3 px per tick along dir and marks it 0
				// once it leaves the playfield.
				actorsprite1.mode = 12;
			}
			return;

		case 4: // '\004'
			return;

		case 5: // '\005'
			return;

		case 6: // '\006'
			ActorSprite actorsprite2 = this;
			// j picks label 9996 or 9997 and the matching sequence.
			int j = (GameUtil.random.nextInt() >>>1) % 2;
			if (GameScreen.actPack == null) {
				if (GameUtil.screenWidth >= 240) {
					if (AppConfig.channelCode.equals("N97"))
						GameScreen.actPack = new ResourcePack("/act_N97.b");
					else if (AppConfig.channelCode.equals("E62"))
						GameScreen.actPack = new ResourcePack("/act_E62.b");
					else
						GameScreen.actPack = new ResourcePack("/act.b");
				} else if (GameUtil.screenWidth >= 176
						&& GameUtil.screenWidth < 240)
					GameScreen.actPack = new ResourcePack("/act_176.b");
				else
					GameScreen.actPack = new ResourcePack("/act_128.b");
			}
			actorsprite2.loadWith("/qipao.a", GameScreen.actPack);
			GameScreen.actPack = null;
			actorsprite2.typeLabel = 9996 + j;
			if (actorsprite2.typeLabel == 9996)
				actorsprite2.setGroupAndSeq(0,
						0);
			else
				actorsprite2.setGroupAndSeq(0, 1);
			// Labels 9996 and 9997 are outside both the proximity check and the contact labels, so
			// this value never decides a contact.
			actorsprite2.sizeClass = 9999;
			actorsprite2.offsetLeft = actorsprite2.getBodyWidth();
			actorsprite2.offsetRight = actorsprite2.getBodyHeight();
			// x is random in [offset, screenWidth - width). A divisor of 0 here makes % throw
			// ArithmeticException.
			actorsprite2.x = (GameUtil.random.nextInt() >>>1)
					% (GameUtil.screenWidth - GameUtil.offsets[GameUtil.chosenLevel] - actorsprite2.offsetLeft)
					+ GameUtil.offsets[GameUtil.chosenLevel];
			// The actor starts at the bottom edge shifted by worldY, and mode 10 then makes it
			// rise.
			actorsprite2.y = GameUtil.screenHeight + GameUtil.worldY;
			actorsprite2.mode = 10;
			return;

		case 7: // '\007'
			ActorSprite actorsprite3 = this;
			int k = (GameUtil.random.nextInt() >>>1) % 100;

			if (GameScreen.actPack == null) {
				if (GameUtil.screenWidth >= 240) {
					if (AppConfig.channelCode.equals("N97"))
						GameScreen.actPack = new ResourcePack("/act_N97.b");
					else if (AppConfig.channelCode.equals("E62"))
						GameScreen.actPack = new ResourcePack("/act_E62.b");
					else
						GameScreen.actPack = new ResourcePack("/act.b");
				} else if (GameUtil.screenWidth >= 176
						&& GameUtil.screenWidth < 240)
					GameScreen.actPack = new ResourcePack("/act_176.b");
				else
					GameScreen.actPack = new ResourcePack("/act_128.b");
			}
			actorsprite3.loadWith("/state.a", GameScreen.actPack);
			GameScreen.actPack = null;

			// higher levels unlock rarer variants
			int l;
			// K is 0..99. From chosenLevel 5 up, label 23 comes 10% of the time, 24 comes 2%, 25 comes
			// 8%, 26 comes 15%, and 22 takes the remaining 65%. Lower chosenLevel values cut the list
			// short, and chosenLevel 0 gives only 22.
			if (GameUtil.chosenLevel == 0) {
				l = 0;
				actorsprite3.typeLabel = 22;
			} else if (GameUtil.chosenLevel == 1) {
				if (k < 10) {
					l = 1;
					actorsprite3.typeLabel = 23;
				} else {
					l = 0;
					actorsprite3.typeLabel = 22;
				}
			} else if (GameUtil.chosenLevel == 2 || GameUtil.chosenLevel == 3) {
				if (k < 10) {
					l = 1;
					actorsprite3.typeLabel = 23;
				} else if (k < 12) {
					l = 2;
					actorsprite3.typeLabel = 24;
				} else {
					l = 0;
					actorsprite3.typeLabel = 22;
				}
			} else if (GameUtil.chosenLevel == 4) {
				if (k < 10) {
					l = 1;
					actorsprite3.typeLabel = 23;
				} else if (k < 12) {
					l = 2;
					actorsprite3.typeLabel = 24;
				} else if (k < 20) {
					l = 3;
					actorsprite3.typeLabel = 25;
				} else {
					l = 0;
					actorsprite3.typeLabel = 22;
				}
			} else if (k < 10) {
				l = 1;
				actorsprite3.typeLabel = 23;
			} else if (k < 12) {
				l = 2;
				actorsprite3.typeLabel = 24;
			} else if (k < 20) {
				l = 3;
				actorsprite3.typeLabel = 25;
			} else if (k < 35) {
				l = 4;
				actorsprite3.typeLabel = 26;
			} else {
				l = 0;
				actorsprite3.typeLabel = 22;
			}
			// l picks the animation sequence that matches the label chosen above.
			actorsprite3.setGroupAndSeq(0, l);
			// VarSel -1 means any player sizeClass is enough to eat it.
			actorsprite3.sizeClass = -1;
			actorsprite3.offsetLeft = actorsprite3.getBodyWidth();
			actorsprite3.offsetRight = actorsprite3.getBodyHeight();
			actorsprite3.x = (GameUtil.random.nextInt() >>>1)
					% (GameUtil.screenWidth - GameUtil.offsets[GameUtil.chosenLevel] - actorsprite3.offsetLeft)
					+ GameUtil.offsets[GameUtil.chosenLevel];
			actorsprite3.y = GameUtil.screenHeight + GameUtil.worldY;
			// In mode 11, updateAndDraw raises the actor 2 px per tick and marks it 0 above
			// -tileSize.
			actorsprite3.mode = 11;
			return;

		case 8: // '\b'
			return;

		case 9: // '\t'
			ActorSprite actorsprite4 = this;
			// This kind loads through loadDefault rather than from actPack.
			actorsprite4.loadDefault("/bomb.a");
			// x is computed before offsetLeft is set, so it calls getBodyWidth directly.
			actorsprite4.x = (GameUtil.random.nextInt() >>>1)
					% (GameUtil.screenWidth - GameUtil.offsets[GameUtil.chosenLevel] - actorsprite4.getBodyWidth())
					+ GameUtil.offsets[GameUtil.chosenLevel];
			actorsprite4.offsetLeft = actorsprite4.getBodyWidth();
			actorsprite4.offsetRight = actorsprite4.getBodyHeight();
			actorsprite4.typeLabel = 11;
			actorsprite4.y = 0;
			// sizeClass stays 0 here, so on contact hero.sizeClass >= 0 always holds and onCollide
			// handles it.
			actorsprite4.typeLabel = 27;
			// Mode 28 waits the 14 timerA ticks, then falls 2 px per frame in updateAndDraw.
			actorsprite4.mode = 28;
			actorsprite4.timerA = 14;
			return;

		}
	}

	/**
	 * Draws actors with labels 2..12. Modes 0, 2, 3 and 4 show the frame for their dir, and in
	 * mode 1 timerA 3..6 shows sequence 2.
	 */
	public final void paint(
			Graphics g) {
		if (mode == 3 || mode == 4 || mode == 2 || mode == 0)
			selectFrame();
		else if (mode == 1)
			if (timerA <= 6 && timerA >= 3)
				setSequence(2);
			else
				selectFrame();
		drawSelf(g);
	}

	/**
	 * Group 0, sequence 0 for dir 0 and sequence 1 otherwise.
	 */
	private void selectFrame() {
		if (dir == 0)
			setGroupAndSeq(0, 0);
		else
			setGroupAndSeq(0, 1);
	}

	/**
	 * J picks the s_, m_ or b_ pack family, and the file index is i - 1, so i 3 with j 1 loads
	 * /m_2.a. For j 0 to 2 a second player is kept in GameUtil and drawn above the hero by the
	 * hero's sizeClass. J 3 picks boneFish1 or boneFish2 at random.
	 */
	public final void configure(int i, int j) {
		typeLabel = i;
		sizeClass = j;
		ResourcePack obj = null;
		String s = null;
		if (sizeClass == 0) {
			if (GameUtil.screenWidth >= 240) {
				obj = new ResourcePack("/s_fish.b");
				s = (new StringBuffer()).append("/s_").append(i - 1).append(".a").toString();
			} else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240) {
				obj = new ResourcePack("/s_fish176.b");
				s = (new StringBuffer()).append("/s_").append(i - 1).append(".a").toString();
			} else {
				obj = new ResourcePack("/s_fish128.b");
				s = (new StringBuffer()).append("/s_").append(i - 1).append(".a").toString();
			}
			loadWith(s, obj);
			// A new copy replaces the shared GameUtil player on each call, and updateAndDraw draws
			// it as the mark above the hero.
			GameUtil.smallFishAnim = new SpritePlayer();
			GameUtil.smallFishAnim.loadWith(s, obj);
		} else if (sizeClass == 1) {
			if (GameUtil.screenWidth >= 240) {
				obj = new ResourcePack("/m_fish.b");
				s = (new StringBuffer()).append("/m_").append(i - 1).append(".a").toString();
			} else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240) {
				obj = new ResourcePack("/m_fish176.b");
				s = (new StringBuffer()).append("/m_").append(i - 1).append(".a").toString();
			} else {
				obj = new ResourcePack("/m_fish128.b");
				s = (new StringBuffer()).append("/m_").append(i - 1).append(".a").toString();
			}
			loadWith(s, obj);
			GameUtil.mediumFishAnim = new SpritePlayer();
			GameUtil.mediumFishAnim.loadWith(s, obj);
		} else if (sizeClass == 2) {
			if (GameUtil.screenWidth >= 240) {
				obj = new ResourcePack("/b_fish.b");
				s = (new StringBuffer()).append("/b_").append(i - 1).append(".a").toString();
			} else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240) {
				obj = new ResourcePack("/b_fish176.b");
				s = (new StringBuffer()).append("/b_").append(i - 1).append(".a").toString();
			} else {
				obj = new ResourcePack("/b_fish128.b");
				s = (new StringBuffer()).append("/b_").append(i - 1).append(".a").toString();
			}
			loadWith(s, obj);
			GameUtil.largeFishAnim = new SpritePlayer();
			GameUtil.largeFishAnim.loadWith(s, obj);
		} else if (sizeClass == 3) {
			if (GameUtil.screenWidth >= 240) {
				obj = new ResourcePack("/s_fish.b");
				s = (new StringBuffer()).append("/boneFish").append((GameUtil.random.nextInt() >>>1) % 2 + 1).append(".a").toString();
			} else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240) {
				obj = new ResourcePack("/s_fish176.b");
				s = (new StringBuffer()).append("/boneFish").append((GameUtil.random.nextInt() >>>1) % 2 + 1).append(".a").toString();
			} else {
				obj = new ResourcePack("/s_fish128.b");
				s = (new StringBuffer()).append("/boneFish").append((GameUtil.random.nextInt() >>>1) % 2 + 1).append(".a").toString();
			}
			// Only sizeClass 0..3 loads an animation in this method.
			loadWith(s, obj);
		}
		offsetLeft = getBodyWidth();
		offsetRight = getBodyHeight();
		int k = (GameUtil.random.nextInt() >>>1) % 2;
		// l is a random shift in [0, width). A body width of 0 makes % throw.
		int l = (GameUtil.random.nextInt() >>> 1) % offsetLeft;
		if (k == 0)
			l = -l;
		// k 0 starts the fish left of the screen by width plus l, and k 1 starts it at screenWidth
		// + l. For example, width 30, screen 240 and l 10 give -40 and 250.
		x = -offsetLeft + (GameUtil.screenWidth + offsetLeft) * k + l;
		// y is in [64, screenHeight - height), which keeps the top 64 px clear, the same floor
		// that move() clamps to.
		y = (GameUtil.random.nextInt() >>> 1) % (GameUtil.screenHeight - offsetRight - 64) + 64;
		// dir equals k, so a fish starting on either side swims toward the screen.
		dir = k;
		mode = 0;
		nearMargin = 32;
	}

	private void drawSelf(
			Graphics g) {
		paintAnimation(g, x, y);
	}

	/**
	 * Only size 0 recentres the hero, so sizes 1 and 2 keep the current x and y.
	 */
	public final void initHero(
			int i) {
		typeLabel = 1;
		sizeClass = i;
		switch (sizeClass) {
		case 0:
			loadDefault("/hero1.a");
			x = GameUtil.screenWidth / 2 - getBodyWidth() / 2;
			y = GameUtil.screenHeight / 2 - getBodyHeight() / 2;
			break;
		case 1:
			loadDefault("/hero2.a");
			break;

		case 2:
			loadDefault("/hero3.a");
			break;
		}
		offsetLeft = getBodyWidth();
		offsetRight = getBodyHeight();
		// actImg loads once for all instances, and resourcePack is released afterwards even when
		// another caller had loaded it.
		if (actImg == null) {
			if (GameScreen.resourcePack == null)
				if (GameUtil.screenWidth >= 240)
					GameScreen.resourcePack = new ResourcePack("/png240.b");
				else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240)
					GameScreen.resourcePack = new ResourcePack("/png176.b");
				else
					GameScreen.resourcePack = new ResourcePack("/png128.b");
			actImg = GameScreen.resourcePack.getImage("/Obj.png");
		}
		GameScreen.resourcePack = null;
		dir = 0;
		mode = 0;
	}

	/**
	 * Drift for non-hero fish: a fish more than 85 px beyond an edge and still heading outward
	 * starts a turn, then steps speed px along dir.
	 */
	public final void move() {
		if (x < -85 && dir == 1 || x > GameUtil.screenWidth + 85 && dir == 0)
			startTurn();
		if (dir == 0)
			x += speed;
		else if (dir == 1)
			x -= speed;
		// The wobble depends on GameUtil.score, so y shifts by -1, 0 or 1 only while score is a
		// multiple of 3, clamped to [64, screenHeight - height].
		if (GameUtil.score % 3 == 0) {
			int i = (GameUtil.random.nextInt() >>> 1) % 3 - 1;
			y += i;
			if (y < 64)
				y = 64;
			if (y > GameUtil.screenHeight - offsetRight)
				y = GameUtil.screenHeight - offsetRight;
		}
	}

	/**
	 * Only actors with typeLabel above 1 move, so the hero (1) and actors marked for removal (0)
	 * stay put.
	 */
	private static void shiftAll(int i, int j) {
		for (int k = 0; k < GameUtil.objects.size(); k++) {
			ActorSprite actorsprite = (ActorSprite) GameUtil.objects.elementAt(k);
			if (actorsprite.typeLabel > 1) {
				actorsprite.x += i;
				actorsprite.y += j;
			}
		}

	}

	public final void moveUp(int i) {
		// Above the mid-line the world scrolls instead of the hero. WorldY grows by 2i, and
		// bombs, actors and active effects shift down by the same amount. Once worldY reaches
		// worldRangeY - offsetRight - 2i, the hero moves itself, but not above y 5 + 2i.
		if (y > GameUtil.screenHeight / 2) {
			y -= i * 2;
		} else if (GameUtil.worldY < GameUtil.worldRangeY - offsetRight
				- (i << 1)) {
			GameUtil.worldY += i * 2;
			// Bombs are SpritePlayers kept apart from GameUtil.objects, so they need their own
			// shift loop.
			for (int j = 0; j < GameScreen.bombs.size(); j++) {
				SpritePlayer spriteplayer = (SpritePlayer) GameScreen.bombs.elementAt(j);
				spriteplayer.y += i * 2;
			}

			shiftAll(0, i * 2);
			// Only slots with a nonzero effect id are shifted; idle slots keep their stored
			// position.
			for (int k = 0; k < GameScreen.effectIds.length; k++)
				if (GameScreen.effectIds[k] != 0)
					GameScreen.effectPositions[k][1] += i * 2;

		} else if (y > 5 + i * 2)
			y -= i * 2;
	}

	public final void moveDown(int i) {
		// This mirrors moveUp. Below the mid-line worldY shrinks toward -worldRangeY -
		// offsetRight/2 + 2i, and after that the hero moves down.
		if (y < GameUtil.screenHeight / 2 - offsetRight) {
			y += i * 2;
		} else if (GameUtil.worldY > -GameUtil.worldRangeY - offsetRight / 2
				+ (i << 1)) {
			GameUtil.worldY -= i * 2;
			// Bombs, actors and active effects all move up by 2i to match the drop in worldY.
			for (int j = 0; j < GameScreen.bombs.size(); j++) {
				SpritePlayer spriteplayer = (SpritePlayer) GameScreen.bombs.elementAt(j);
				spriteplayer.y -= i * 2;
			}

			shiftAll(0, i * -2);
			for (int k = 0; k < GameScreen.effectIds.length; k++)
				if (GameScreen.effectIds[k] != 0)
					GameScreen.effectPositions[k][1] -= i * 2;

		} else if (y < GameUtil.screenHeight - i * 2)
			y += i * 2;
	}

	public final void moveLeft(int i) {
		// Pressing left while facing right starts a turn, unless a turn is already running in mode
		// 1.
		if (dir == 0 && mode != 1)
			startTurn();
		// While right of centre the hero moves itself. Otherwise the world shifts right by 2i
		// while worldX is at most worldRangeX - 2i. Past that the hero moves again, stopping
		// at offsetLeft/2.
		if (x > offsetLeft / 2 + i + GameUtil.screenWidth / 2) {
			x -= i * 2;
		} else if (GameUtil.worldX < 2 * GameUtil.worldRangeX) {
			// For example, worldRangeX 100 and i 2: worldX up to 96 scrolls the world, and above
			// 96 the hero walks left until x reaches offsetLeft/2.
			if (GameUtil.worldX > GameUtil.worldRangeX - i * 2) {
				if (x > offsetLeft / 2)
					x -= i * 2;
			} else {
				for (int j = 0; j < GameScreen.bombs.size(); j++) {
					SpritePlayer spriteplayer = (SpritePlayer) GameScreen.bombs.elementAt(j);
					spriteplayer.x += i * 2;
				}

				GameUtil.worldX += i * 2;
				shiftAll(i * 2, 0);
				for (int k = 0; k < GameScreen.effectIds.length; k++)
					if (GameScreen.effectIds[k] != 0)
						GameScreen.effectPositions[k][0] += i * 2;

			}
		}
	}

	public final void moveRight(int i) {
		// Pressing right while facing left starts a turn, unless one is already running.
		if (dir == 1 && mode != 1)
			startTurn();
		// This mirrors moveLeft, with worldX decreasing toward -worldRangeX.
		if (x < GameUtil.screenWidth - offsetLeft / 2 - GameUtil.screenWidth / 2) {
			x += i * 2;
		} else if (GameUtil.worldX > -2 * GameUtil.worldRangeX) {
			// For example, worldRangeX 100 and i 2: worldX from -96 up scrolls the world, and
			// below -96 the hero walks right until x reaches screenWidth - offsetLeft/2.
			if (GameUtil.worldX < -GameUtil.worldRangeX + i * 2) {
				if (x < GameUtil.screenWidth - offsetLeft / 2)
					x += i * 2;
			} else {
				for (int j = 0; j < GameScreen.bombs.size(); j++) {
					SpritePlayer spriteplayer = (SpritePlayer) GameScreen.bombs.elementAt(j);
					spriteplayer.x -= i * 2;
				}

				GameUtil.worldX -= i * 2;
				shiftAll(i * -2, 0);
				for (int k = 0; k < GameScreen.effectIds.length; k++)
					if (GameScreen.effectIds[k] != 0)
						GameScreen.effectPositions[k][0] -= i * 2;

			}
		}
	}

	/**
	 * Per-frame entry point. It draws the hero or another actor, then for non-hero actors advances
	 * the mode machine and resolves contact with GameUtil.hero.
	 */
	public final void updateAndDraw(
			Graphics g) {
		// At 0 lives the hero is neither drawn nor has its timer advanced.
		if (typeLabel == 1 && GameUtil.lives > 0) {

			int i;
			int j;
			int k;
			// flicker: skip drawing on some frames while the counter runs
			if (GameUtil.graceTimer > 0 && GameUtil.graceTimer % 6 / 3 == 0) {
				// graceTimer % 6 in 0..2 hides the hero and 3..5 shows it, so 7 hides and 10
				// draws. Returning also skips the hero's timerA countdown for that frame.
				return;
			}
			// While heroMarkTimer runs, the image and the animation matching the player's sizeClass
			// are drawn above the player. Tick 2 hides both.
			if (GameUtil.heroMarkTimer > 0) {
				// The mark is anchored at the hero's horizontal centre, one image height above its
				// top.
				i = GameUtil.hero.x + GameUtil.hero.offsetLeft / 2;
				j = GameUtil.hero.y - ActorSprite.actImg.getHeight();
				k = i;
				int l = j;
				if (GameUtil.tick != 2)
					g.drawImage(ActorSprite.actImg, i, j, 0);
				SpritePlayer spriteplayer = GameUtil.smallFishAnim;
				if (GameUtil.hero.sizeClass == 0)
					spriteplayer = GameUtil.smallFishAnim;
				else if (GameUtil.hero.sizeClass == 1)
					spriteplayer = GameUtil.mediumFishAnim;
				else if (GameUtil.hero.sizeClass == 2)
					spriteplayer = GameUtil.largeFishAnim;
				if (spriteplayer != null && GameUtil.tick != 2)
					spriteplayer.drawAction(g, 0, k + ActorSprite.actImg.getWidth() / 2, l + ActorSprite.actImg.getHeight() - 10);
			}
			// These read GameUtil.hero's mode and dir but set this object's frame, so the branch
			// expects this object to be that hero. Mode 13, set on eating, uses group 1.
			if (GameUtil.hero.mode == 0)
				selectFrame();
			else if (GameUtil.hero.mode == 1) {
				// In a turn, timerA 6..9 shows sequence 2 and lower values show the facing frame.
				if (timerA > 5)
					setGroupAndSeq(0, 2);
				else
					selectFrame();
			} else if (GameUtil.hero.mode == 13)
				if (GameUtil.hero.dir == 0)
					setGroupAndSeq(1, 0);
				else
					setGroupAndSeq(1, 1);
			paintAnimation(g, GameUtil.hero.x, GameUtil.hero.y);
			// The hero's dir flips when timerA reaches 5, and any mode returns to 0 when timerA
			// reaches 0.
			if (timerA > 0) {
				timerA--;
				if (mode == 1 && timerA == 5)
					if (dir == 0)
						dir = 1;
					else
						dir = 0;
				if (timerA == 0)
					mode = 0;
			}
		} else if (typeLabel > 1)
			if (typeLabel < 2 || typeLabel > 12)
				if (typeLabel == 9999) {
					// Labels 2..12 skip to paint at the final else, so only labels above 12 reach
					// here. Label 9999 draws bgImage with the number 0, or yellow text on narrow
					// screens.
					if (GameUtil.screenWidth > 128) {
						g.drawImage(GameUtil.bgImage, x, y, 0);
						GameUtil.drawNumber(g, GameUtil.fgImage, 0, x + GameUtil.bgImage.getWidth(), y, 10);
					} else {
						labelX = x;
						labelY = y;
						g.setColor(0xffff00);
						g.drawString("+", labelX, labelY, 20);
						g.drawString((new StringBuffer()).append(0).append("").toString(), labelX + GameUtil.font.stringWidth("+"), labelY, 20);
					}
				} else if (typeLabel == 9998) {
					// Mode 6 shows sequence 0, mode 8 shows sequence 1, and mode 7 switches from 0
					// to 1 once timerA drops to 5.
					switch (mode) {
					case 6:
						setGroupAndSeq(0, 0);
						break;

					case 7:
						if (timerA > 5)
							setGroupAndSeq(0, 0);
						else
							setGroupAndSeq(0, 1);
						break;

					case 8:
						setGroupAndSeq(0, 1);
						break;
					}
					drawSelf(g);
				} else {
					// Any other label above 12 draws its current frame without change.
					drawSelf(g);
				} else
				paint(g);
		// Timers, movement and collisions for non-hero actors advance only while heroChanging
		// is false.
		if (!GameUtil.heroChanging && typeLabel > 1) {
			if (timerA > 0) {
				timerA--;
				switch (mode) {
				case 1: // '\001'
					// Non-hero actors flip dir at timerA 6, one tick before the hero's flip point
					// at 5.
					if (timerA == 6) {
						if (dir == 0)
							dir = 1;
						else
							dir = 0;
					}
					break;
				case 3: // '\003'
					// In mode 3 the actor steps 1 px toward the player, horizontally on 70% of
					// ticks and vertically on 80%. Facing the other way goes through startTurn.
					// Mode 4 mirrors this, moving away.
					int i = (GameUtil.random.nextInt() >>> 1) % 10;
					if (i > 2) {
						if (x < GameUtil.hero.x) {
							x++;
							if (dir == 1)
								startTurn();
						} else if (x > GameUtil.hero.x) {
							x--;
							if (dir == 0)
								startTurn();
						}
					}
					if (i < 8)
						if (y < GameUtil.hero.y)
							y++;
						else if (y > GameUtil.hero.y)
							y--;
					break;
				case 4: // '\004'
					int j = (GameUtil.random.nextInt() >>> 1) % 10;
					if (j > 2) {
						if (x > GameUtil.hero.x) {
							x++;
							if (dir == 1)
								startTurn();
						} else if (x < GameUtil.hero.x) {
							x--;
							if (dir == 0)
								startTurn();
						}
					}
					if (j < 8)
						if (y > GameUtil.hero.y)
							y++;
						else if (y < GameUtil.hero.y)
							y--;
					break;
				case 5: // '\005'
					// Leaving the top ends the timer, and mode 5 with timerA 0 sets typeLabel 0
					// below.
					y -= 2;
					if (y < -GameUtil.tileSizes[GameUtil.chosenLevel])
						timerA = 0;
					break;
				case 7: // '\007'
					// During mode 7, touching this actor costs a life unless the hero is invincible. As
					// with the fish, a bite waits out the grace ticks and needs a life left.
					if (GameUtil.invincibleTimer < 1 && GameUtil.graceTimer == 0 && GameUtil.lives > 0)
						if (GameUtil.hero.hitTest(this))
							GameUtil.game.loseLife();
					break;
				case 14: // '\016'
					// Rises 1 px per timed tick, and when timerA hits 0 the branch below restarts
					// it at 20.
					y--;
					if (y < -GameUtil.tileSizes[GameUtil.chosenLevel])
						timerA = 0;
					break;
				}
			}
			// These branches run on every frame that timerA is 0, not only once, so modes 10, 11,
			// 12 and 28 keep moving each frame.
			if (timerA == 0) {
				if (mode == 5) {
					typeLabel = 0;
				} else if (mode == 6) {
					// Actors with labels 20 and 21, as spawned by the last mode 8 step, are marked
					// 0 here.
					mode = 7;
					timerA = 9;
					for (int l = 0; l < GameUtil.objects.size(); l++) {
						ActorSprite actorsprite3 = (ActorSprite) GameUtil.objects.elementAt(l);
						if (actorsprite3.typeLabel == 21 || actorsprite3.typeLabel == 20)
							actorsprite3.typeLabel = 0;
					}

				} else if (mode == 7) {
					mode = 8;
					// Removes every label-0 actor, and i1-- rechecks the slot the next element
					// shifts into.
					for (int i1 = 0; i1 < GameUtil.objects.size(); i1++)
						if (((ActorSprite) GameUtil.objects.elementAt(i1)).typeLabel == 0)
							GameUtil.objects.removeElementAt(i1--);

					timerA = 25;
				} else if (mode == 8) {
					// With 80% chance (j1 0..7) an actor is spawned at (+7, -7) from this one, and
					// k1 < 3 (30%) gives label 21, otherwise 20.
					int j1 = (GameUtil.random.nextInt() >>> 1) % 10;
					if (j1 < 8) {
						ActorSprite actorsprite = GameUtil.newActor(5);
						int k1 = (GameUtil.random.nextInt() >>> 1) % 10;

						if (GameScreen.actPack == null) {
							if (GameUtil.screenWidth >= 240) {
								if (AppConfig.channelCode.equals("N97"))
									GameScreen.actPack = new ResourcePack("/act_N97.b");
								else if (AppConfig.channelCode.equals("E62"))
									GameScreen.actPack = new ResourcePack("/act_E62.b");
								else
									GameScreen.actPack = new ResourcePack("/act.b");
							} else if (GameUtil.screenWidth >= 176 && GameUtil.screenWidth < 240)
								GameScreen.actPack = new ResourcePack("/act_176.b");
							else
								GameScreen.actPack = new ResourcePack("/act_128.b");
						}
						actorsprite.loadWith("/zhenzhu.a", GameScreen.actPack);
						GameScreen.actPack = null;

						if (k1 < 3) {
							actorsprite.setGroupAndSeq(0, 1);
							actorsprite.typeLabel = 21;
						} else {
							actorsprite.setGroupAndSeq(0, 0);
							actorsprite.typeLabel = 20;
						}
						actorsprite.sizeClass = -1;
						actorsprite.offsetLeft = actorsprite.getBodyWidth();
						actorsprite.offsetRight = actorsprite.getBodyHeight();
						actorsprite.x = x + 7;
						actorsprite.y = y - 7;
						// Mode 9 with timerA 0 matches no branch, and labels 20 and 21 skip
						// move(), so the spawned actor stays put until eaten or removed.
						actorsprite.mode = 9;
						actorsprite.timerA = 0;
					}
					// Returns to mode 6 for 50 ticks, closing the 6, 7, 8 cycle.
					mode = 6;
					timerA = 50;
				} else if (mode == 10) {
					// k2 4..9 (60%) rises 2 px, 2..3 (20%) rises 1, and 0..1 stays. While score is
					// a multiple of 3, x also shifts by -2..2.
					int k2 = (GameUtil.random.nextInt() >>> 1) % 10;
					if (k2 > 3)
						y -= 2;
					else if (k2 > 1)
						y--;
					if (GameUtil.score % 3 == 0) {
						int k3 = (GameUtil.random.nextInt() >>> 1) % 5 - 2;
						x += k3;
					}
					if (y < -GameUtil.tileSizes[GameUtil.chosenLevel])
						typeLabel = 0;
				} else if (mode == 11) {
					y -= 2;
					if (y < -GameUtil.tileSizes[GameUtil.chosenLevel])
						typeLabel = 0;
				} else if (mode == 12) {
					// dir 0 gives +3 and dir 1 gives -3.
					x += 3 - 6 * dir;
					if (x < GameUtil.offsets[GameUtil.chosenLevel] - offsetLeft
							|| x > GameUtil.screenWidth)
						typeLabel = 0;
				} else if (mode == 14) {
					timerA = 20;
				} else if (mode == 28) {
					y += 2;
					if (y > GameUtil.screenHeight)
						timerA = 0;
				}
				// react when the player comes within the margin around this sprite
				if (GameUtil.graceTimer == 0 && GameUtil.freezeTimer == 0 && typeLabel < 20
						&& GameUtil.hero.x + GameUtil.hero.offsetLeft > x - nearMargin
						&& GameUtil.hero.x < x + offsetLeft + nearMargin
						&& GameUtil.hero.y + GameUtil.hero.offsetRight > y - nearMargin
						&& GameUtil.hero.y < y + offsetRight + nearMargin
						&& GameUtil.lives > 0) {
					// L8 0 (10%) gives mode 2. Without invincibility, l8 1-7 makes a fish with a larger
					// sizeClass than the player chase (mode 3) and a smaller or equal one flee (mode
					// 4), and l8 8-9 reverses that. While invincibleTimer runs, every other roll gives mode
					// 3.
					int l8 = (GameUtil.random.nextInt() >>> 1)
							% 10;
					if (l8 < 1) {
						mode = 2;
						timerA = 27;
					} else if (l8 < 8 && GameUtil.invincibleTimer < 1) {
						if (sizeClass > GameUtil.hero.sizeClass)
							mode = 3;
						else
							mode = 4;
						timerA = 27;
					} else if (sizeClass > GameUtil.hero.sizeClass && GameUtil.invincibleTimer < 1)
						mode = 4;
					else
						mode = 3;
					// Every branch above ends with timerA 27, so the new mode lasts 27 ticks. Out
					// of range, labels below 20 drift through move() unless freezeTimer runs.
					timerA = 27;
				} else if (typeLabel < 20 && GameUtil.freezeTimer == 0)
					move();
			}
			// Labels 1-27 and 9995 can be touched. The player eats the actor when its sizeClass is at
			// least this one's. Otherwise the player loses a life only when freezeTimer, graceTimer and
			// invincibleTimer are all 0.
			if (typeLabel > 0 && (typeLabel < 27 || typeLabel == 27 || typeLabel == 9995) && GameUtil.hero.hitTest(this) && GameUtil.lives > 0)
				if (GameUtil.hero.sizeClass >= sizeClass) {
					GameUtil.game.onCollide(this);
					// The hero then shows its group-1 frames for six ticks before its mode returns
					// to 0.
					GameUtil.hero.mode = 13;
					GameUtil.hero.timerA = 6;
					// This counts eaten actors per sizeClass value 0, 1 and 2.
					if (sizeClass == 0)
						GameUtil.eatenSmall++;
					else if (sizeClass == 1)
						GameUtil.eatenMedium++;
					else if (sizeClass == 2)
						GameUtil.eatenLarge++;
				} else if (GameUtil.freezeTimer == 0 && GameUtil.graceTimer == 0
						&& GameUtil.invincibleTimer == 0)
					GameUtil.game.loseLife();
		}
	}

	/**
	 * Starts a 9-tick turn. The dir flip itself happens in updateAndDraw, at timerA 5 for the hero
	 * and 6 for other actors.
	 */
	private void startTurn() {
		timerA = 9;
		mode = 1;
	}

}
