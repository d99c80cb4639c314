/*
 * Holds images that several classes share, in static fields; loadImages() fills most of them from
 * asset files, and any field it does not set stays null until other code assigns one. bitmapSlots
 * is a fixed array of three entries that starts out all null. GameFlow reads popupEndStage,
 * popupHeader and the three score icons, so loadImages must run before those overlays are drawn.
 */
package com.alnoren.tibbylite;

import android.graphics.Bitmap;

import com.alnoren.render.Sprite;
import com.alnoren.render.SpriteBase;

/**
 * Contains images objects shared by different classes
 *
 */

public class ImageAssets {
	public static Sprite fontMedium;
	public static Sprite fontSmall;
	public static Sprite fontBig;
	public static SpriteBase oneUpIcon;
	public static SpriteBase hundredIcon;
	public static SpriteBase guideFigure;
	public static SpriteBase guideFigureAlt;
	public static SpriteBase buttonHighlight;
	public static SpriteBase backdrop;
	public static SpriteBase spareIcon;
	public static SpriteBase spareIconB;
	public static SpriteBase spareIconC;
	public static SpriteBase spareIconD;
	public static SpriteBase spareIconE;
	public static SpriteBase spareIconA;
	public static Bitmap spareBitmap;
	public static Bitmap spareBitmapB;
	public static final Bitmap[] bitmapSlots = new Bitmap[3];

	public static Sprite spareSprite;
	public static SpriteBase moneyIcon;
	public static Sprite digitsSmall;
	public static Sprite digitsMedium;
	public static SpriteBase lifeIcon;
	public static Sprite hoverIcon;
	public static Sprite pointer;
	public static SpriteBase popupHeader;
	public static SpriteBase perlIcon;
	public static SpriteBase treepIcon;
	public static SpriteBase centerPanel;
	public static SpriteBase choiceBackground;
	public static SpriteBase popupEndStage;
	public static SpriteBase helpBubble;
	public static SpriteBase deniedIcon;
	public static SpriteBase plus10Icon;
	public static SpriteBase ground;
	public static SpriteBase radarSpot;
	public static SpriteBase facebookButton;

	public static Sprite nurseExplosion;
	public static Sprite diamondAnim;
	public static SpriteBase ballButton, itemButton, hudBar, mainBackground, menuRepeater, powImage, glueGround;
	public static Bitmap platformImage;
	/**
	 * Must run before GameFlow is first used, because GameFlow's panel position reads
	 * popupEndStage when that class loads. The fonts and digit sheets are cut into 32 or 64 px
	 * cells; fontBitmap is a local that is reused for each sheet. lifeIcon is the only SpriteBase
	 * built from a loaded Bitmap; the others take a path.
	 */
	public static void loadImages() {

		Bitmap fontBitmap = GameUtils.loadImage("font_medium.png");
		fontMedium = new Sprite(fontBitmap,32,32);
        fontBitmap = GameUtils.loadImage("font_big.png");
        fontBig=new Sprite(fontBitmap,64,64);
        fontBitmap=GameUtils.loadImage("font_small.png");
        fontSmall=new Sprite(fontBitmap,32,32);
        
		moneyIcon = new SpriteBase("money_icon.png");
		fontBitmap = GameUtils.loadImage("digitsMedium.png");
		digitsMedium = new Sprite(fontBitmap,64,64);
		fontBitmap = GameUtils.loadImage("digitsSmall.png");
		digitsSmall = new Sprite(fontBitmap,32,32);
		popupHeader = new SpriteBase("buttons/popupHeader.png");
		perlIcon = new SpriteBase("perl_icon.png");
		treepIcon = new SpriteBase("treep_icon.png");
		centerPanel = new SpriteBase("start.png");
		popupEndStage = new SpriteBase("popup_end_stage.png");
		helpBubble = new SpriteBase("popup_help.png");
		hoverIcon = new Sprite("hooveractive.png",64,64);
		pointer = new Sprite("help_arrows.png",64,64);
		deniedIcon = new SpriteBase("not_usable.png");
		guideFigureAlt = new SpriteBase("buttons/warning.png");
		guideFigure = new SpriteBase("buttons/info.png");
		hundredIcon = new SpriteBase("100.png");
		oneUpIcon = new SpriteBase("1UP.png");
		plus10Icon = new SpriteBase("+10.png");
		choiceBackground = new SpriteBase("buttons/buttonBackgChoiceScreen.png");
		buttonHighlight = new SpriteBase("buttons/btnBg1.png");
		lifeIcon = new SpriteBase(GameUtils.loadImage("life.png"));
		radarSpot = new SpriteBase("radar_spot.png");
		
		nurseExplosion=new Sprite("NurseExplosion.png",64,64);
		facebookButton = new SpriteBase("buttons/facebookBtn.png");
		
	}
}
