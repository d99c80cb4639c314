/*
 * Runs a shop screen that lays the current level's items on a horizontally scrolling shelf. The
 * first tap on an item selects it, and a second tap adds it to the cart or takes it out. The
 * cart's cost is subtracted from the coins shown. Each frame, update() animates the icons,
 * refreshes their selected and enabled flags, and reads touch input, while draw() paints the
 * background, the item details, the shelf and the feedback animations. The cart lives in a static
 * map shared by every instance. Both exit paths commit the cart or reset the cost before emptying
 * the map and switching to the level screen.
 */
package com.alnoren.tibbylite.shop;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.engine.SoundPlayer;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.LevelState;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;
import com.alnoren.tibbylite.ShopItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShopScreen extends Screen {

	int							mode=0;							// default mode shop
	// variazioni del bobbing degli oggetti
	private final float			bobStep			= 0.1f;
	/**
	 * Evaluates to 0.3, the bobbing speed per unit of frame time.
	 */
	private final float			bobRate			= 100f * 0.003f;
	private float				bobOffset		= 0.0f;
	private int					bobDirection	= 1;
	// mappa degli elementi posseduti dall'utente
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer>	owned			= new HashMap<Integer, Integer>();
	private final int			shelfBottom		= 370;
	private final float			bobMax			= 0.1f;
	private MotionEvent			touchEvent;
	// riferimento all'oggetto selezionato
	private ShopItem			selectedItem;
	private ShopItem			lastSelectedItem;
	private int					selectedIndex;
	private SpriteBase			backgroundTexture;
	// costo della transazione corrente
	private int					pendingCost;
	/**
	 * While positive, input is ignored and the value counts down to the screen switch.
	 */
	private float				exitDelay;
	// variabili per la gestione degli avvisi all'utente sull'avvenuto acquisto
	private int					messageType;
	/**
	 * Drives the feedback animation and hides the action buttons while it is above zero.
	 */
	private float				messageTimer;
	// spostamento dello scroll orizzontale
	private int					scrollX;
	private LevelState			inventory;
	// variabili di supporto
	private StringBuilder		labelBuilder;
	private final int			maxSlots		= 2;
	private List<ShopItem>			items;
	// icone e immagini dell'interfaccia utente
	private SpriteBase			sellerImage;
	private SpriteBase			checkImage;
	private SpriteBase			cartImage;
	private SpriteBase			addButton;
	private SpriteBase			removeButton;
	private SpriteBase			coinsIcon;
	private  SpriteBase			moneyIcon;
	private SpriteBase			descriptionImage;
	private final int			exitButtonId;									// id del bottone di uscita
	private SpriteBase			unusableIcon;									// icona di oggetto non usabile
	// riferimento all'activity principale
	MainActivity			activity;

	public ShopScreen(MainActivity activity) {
		// classe padre
		super(activity);
		// bottone uscita
		exitButtonId = addButton(new ClickableButton(GameConfig.screenWidth - 64, 384, 128, 128, 2, new SpriteBase("buttons/menu_exit.png"), 1, this));
		backgroundTexture = new SpriteBase("buttons/shopScreen_bg.png");
		//inventario corrente
		inventory=new LevelState();
		this.activity = activity; 
		activity.showAd();
		// negoziante
		sellerImage = new SpriteBase("shop/seller.png");
		// segno di conferma
		checkImage = new SpriteBase("shop/check.png");
		// icona carrello
		cartImage = new SpriteBase("shop/cart.png");
		addButton = new SpriteBase("shop/addToCart.png");
		removeButton = new SpriteBase("shop/removeFromCart.png");
		unusableIcon = new SpriteBase("shop/non_usable_icon.png");// icona quando
																	// viene
																	// selezionato
																	// un
																	// oggetto
																	// non
																	// interagibile
		//inizializzo l'immagine della moneta piu' piccola
		if(moneyIcon==null) moneyIcon =  new SpriteBase("money_icon.png"); 
		coinsIcon = new SpriteBase("shop/coins_pile.png");
		descriptionImage = new SpriteBase("shop/description.png");
		SoundPlayer.shopBuySound=SoundPlayer.load(R.raw.shop_buy);
		items = new ArrayList<ShopItem>(inventory.loadLevelItems(GameConfig.currentLevel).values());
		for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
			// Slots are 160 px wide on a 170 px pitch starting at 20: item 0 spans 20..180 and
			// item 1 spans 190..350, all from y 10 to 266.
			int x = itemIndex * 170 + 20;
			items.get(itemIndex).icon.bounds = new Rect(x, 10, x + 160, 10 + 256);
		}
		items.get(0).icon.selected = true;
		selectedIndex = 0;
		lastSelectedItem = items.get(0);
		scrollX = 0;
		activity.resetTouch();
		labelBuilder = new StringBuilder();
	}

	/**
	 * Undoes the scroll by shifting tx by scrollX, then returns the first index whose bounds
	 * contain the point, or -1. Touches at y 266 or below miss, which matches the bottom of the
	 * slots.
	 */
	private int itemAt(int tx, int ty) {
		if (ty < 266) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).icon.bounds.contains(tx - scrollX, ty))
					return i;
			}
		}

		return -1;

	}

	// una specie di onDraw di una View dove disegnare le informazioni su un
	// oggetto
	private void showDetails(byte itemIndex) {
		selectedItem = items.get(itemIndex);
		// situa il box in alto a sinistra della lista degli oggetti con un
		// piccolo margine a sinistra
		int boxX = 10, boxY = 190;
		descriptionImage.drawAt(boxX, boxY);
		GameUtils.drawText(selectedItem.title, 310, 202, 1, 1);
		GameUtils.drawText(selectedItem.description, 310, 252, 2, 1);
	}

	// effetto scroll degli oggetti
	private void applyScrollMomentum(float dx) {
		// The cast binds before the division, so an accumulated scroll of 25.7 moves the shelf by
		// 2 px. Magnitudes below 10 no longer move it.
		scrollX -= (int) activity.totalScrollX / 10;

		// Dividing by 1.05 every frame makes the fling decay.
		activity.totalScrollX = (float) (activity.totalScrollX / 1.05);
		// limita lo scrolling agli estremi degli oggetti
		if (scrollX > 40)
			scrollX = 40;
		else if (scrollX < 800 - (items.size() * 180))
			scrollX = 800 - (items.size() * 180);
	}

	private void handleTouch(MotionEvent touchEvent) {
		int itemIndex = itemAt((int) touchEvent.getX(), (int) touchEvent.getY());
		if (itemIndex != -1)
			selectItem(itemIndex);
		activity.resetTouch();
	}

	/**
	 * Scrolls the chosen slot fully into the 800 px view. With index 4 at scrollX 0, the right
	 * edge is 850, so scrollX becomes -55. With index 1 at scrollX -200, the left edge is -30, so
	 * scrollX becomes -170.
	 */
	private void selectItem(int itemIndex) {
		selectedIndex = itemIndex;

		if (((selectedIndex + 1) * 170) + scrollX > 800) {
			scrollX -= ((selectedIndex + 1) * 170) + scrollX - 800 + 5;
		} else if ((selectedIndex * 170) + scrollX < 0) {
			scrollX -= (selectedIndex * 170) + scrollX;
		}

		// Only a second tap on the already selected item buys or removes it; the first tap just
		// selects.
		if (lastSelectedItem == items.get(itemIndex)) {
			if (canBuy(itemIndex)) {
				if (!isOwned(lastSelectedItem.id)) {
					purchase(lastSelectedItem.id);
					messageTimer = 2.0f;
					SoundPlayer.play(SoundPlayer.shopBuySound);
				} else {
					sell(lastSelectedItem.id);
					SoundPlayer.play(SoundPlayer.clickSound);
				}
			} else {
				SoundPlayer.play(SoundPlayer.clickSound);
				//l'oggetto e' stato precedentemente acquistato
				if (isOwned(lastSelectedItem.id)) {
					sell(lastSelectedItem.id);
				} else {
					showMessage(3);
				}
			}
		}
		lastSelectedItem = items.get(itemIndex);
	}

	private static boolean isUnlocked(int itemID) {
		return LevelState.activeEffects.containsKey(itemID);
	}

	private boolean isOwned(int itemID) {
		return owned.get(itemID) != null && owned.get(itemID) > 0;
	}

	/**
	 * Stores the last selected item with a count of 1 and adds its price to the pending cost.
	 */
	private void purchase(int itemID) {
		showMessage(0);// Avviso acquisto
		owned.put(lastSelectedItem.id, 1);
		pendingCost += lastSelectedItem.price;
	}

	private void showMessage(int mType) {
		messageType = mType;
		messageTimer = 2.0f;
	}

	/**
	 * The prerequisite counts as met if it is active in the level or already in the cart; an id of
	 * 0 means no prerequisite. This overwrites selectedItem as a side effect.
	 */
	private boolean isAvailable(int itemIndex) {
		selectedItem = items.get(itemIndex);
		return LevelState.activeEffects.containsKey(selectedItem.requiredItemId) || owned.containsKey(selectedItem.requiredItemId) || selectedItem.requiredItemId == 0;
	}

	/**
	 * Refunds the price of the first item with this id, then cascades through sellDependents.
	 * Removing B also removes any carted item that requires B, and so on recursively.
	 */
	private void sell(int itemID) {
		owned.remove(itemID);
		showMessage(4);
		// sottrae il prezzo dell'oggetto rimosso dal carrello
		for (ShopItem item : items) {
			if (item.id == itemID) {
				pendingCost -= item.price;
				break;
			}
		}
		sellDependents(itemID);
	}

	/**
	 * Flips direction once the offset passes bobStep or drops below 0, so the scale factor of the
	 * action buttons swings between about 1.0 and 1.1.
	 */
	private void updateBobbing() {
		if (bobOffset > bobStep)
			bobDirection = -1;
		else if (bobOffset < 0)
			bobDirection = 1;
		bobOffset += GameConfig.deltaTime * bobRate * bobDirection;
	}

	private void sellDependents(int itemID) {
		for (ShopItem item : items) {
			if (owned.containsKey(item.id) && item.requiredItemId == itemID) {
				sell(item.id);
			}
		}
	}

	private void updateItemStates() {
		for (int i = 0; i < items.size(); i++) {
			selectedItem = items.get(i);
			selectedItem.icon.selected = selectedIndex == i;
			// lo setto per utilizzarlo all'occorenza
			if (canBuy(i) || isOwned(selectedItem.id) || exitDelay > 0) {
				selectedItem.icon.enabled = true;
			} else {
				selectedItem.icon.enabled = false;
			}
		}
	}

	private void updateInput() {
		if (exitDelay <= 0.0f) {
			touchEvent = activity.getLastTouch();
			// Taps act only on ACTION_UP; otherwise any remaining fling momentum keeps scrolling
			// the shelf.
			if (touchEvent != null && touchEvent.getAction() == MotionEvent.ACTION_UP) {
				handleTouch(touchEvent);
			} else if (activity.totalScrollX != 0) {
				applyScrollMomentum(activity.totalScrollX);
			}
		} else {
			exitDelay -= GameConfig.deltaTime;
			if (exitDelay <= 0.0f) {
				// The cart is cleared only after the switch, once commitPurchases has already
				// passed it to LevelState.
				activity.setScreen(new LevelScreen(activity));
				// resetta l'acquisto dell'oggetto quando si esce dalla schermata
				clearOwned();
			}
		}
	}

	private void resetCost() {
		pendingCost = 0;
	}

	/**
	 * Passes the cart to LevelState, takes its cost out of the stored coins and saves. The cost is
	 * zeroed so the balance is not reduced twice.
	 */
	private void commitPurchases() {
		LevelState.setItemCharges(owned);
		GameConfig.coins -= pendingCost;
		pendingCost = 0;
		GameUtils.saveGame();
	}

	private void clearOwned() {
		Iterator<Map.Entry<Integer, Integer>> iterator = owned.entrySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	private void drawItems() {
		for (int i = 0; i < items.size(); i++) {
			selectedItem = items.get(i);
			float scale;
			int x, y;
			// The selected item is drawn 10% larger, 6 px further left and 25 px lower than its
			// neighbours.
			if (selectedItem.icon.selected) {
				scale = 1.1f;
				x = i * 170 + (scrollX + 4 + 10);
				y = 35;
			} else {
				scale = 1.0f;
				x = i * 170 + (scrollX + 10 + 10);
				y = 10;
			}
			// coordinate della textura/disegno
			selectedItem.icon.draw(x, y, scale);
			// prezzo dell'oggetto
			labelBuilder.setLength(0);
			labelBuilder.append(selectedItem.price);
			if (selectedItem.icon.selected) {
				GameUtils.drawText(labelBuilder.toString(), (int) selectedItem.icon.labelX, y + 112, 1, 1);
			} else {
				GameUtils.drawText(labelBuilder.toString(), (int) selectedItem.icon.labelX, y + 121, 1, 1);
			}
			// icona del carrello, se l'oggetto e' nel carrello
			if (isOwned(selectedItem.id)) {
				// For the selected item, the cart icon waits until the add or remove animation has
				// finished.
				if (!selectedItem.icon.selected || messageTimer <= 0f)
					cartImage.draw(x + 130 * scale, 42);
			}
			// An item already active in the level shows a check mark instead of any add, remove or
			// unusable button.
			if (isUnlocked(selectedItem.id)) {
				checkImage.draw(x + 130 * scale, 42);
			} else {
				// se l'oggetto corrente e' selezionato disegna il bottone in
				// base alle condizioni dell'utente
				if (selectedIndex == i && messageTimer <= 0f) {
					if (!isOwned(selectedItem.id)) {
						if (canBuy(i)) {
							addButton.drawScaled(x + 32, 42, bobOffset + 1.0f);
						} else {
							unusableIcon.drawScaled(x + 32 * scale, 42, bobOffset + 1.0f);
						}
					} else {
						removeButton.drawScaled(x + 32 * scale, 42, bobOffset + 1.0f);
					}
				}
			}
		}
	}

	private int getBalance() {
		return GameConfig.coins - pendingCost;
	}

	private void releaseResources() {
		SoundPlayer.release(SoundPlayer.shopBuySound);

		System.gc();
	}

	private void drawBackground() {
		// Rows step by 64 while the parity uses y/128, so rows come in pairs. Rows at y 0 and 64
		// start at x 0, and rows at 128 and 192 are shifted by one 128 px tile.
		for (int y = 0; y < 480; y += 64) {
			for (int x = 0; x < GameConfig.screenWidth; x += 128) {
				if ((y / 128) % 2 == 0) {
					backgroundTexture.draw(x, y);
				} else {
					backgroundTexture.draw(x + 128, y);
				}
			}
		}
	}

	@Override
	public void update() {
		super.update();
		updateBobbing();
		updateItemStates();
		updateInput();
	}

	@Override
	public void onButtonClick(int id) {
		if (id == exitButtonId) {
			// Starts a one-second countdown that updateInput turns into the switch to the level
			// screen.
			exitDelay = 1f;
			if (!owned.isEmpty()) {
				commitPurchases();
			} else {
				resetCost();
			}
			releaseResources();
		}
	}

	@Override
	public void draw() {
		GLES20.glClearColor(0.29f, 0.69f, 0.85f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		drawBackground();
		drawUi();
		drawButtons();
	}

	/**
	 * Requires the item not to be active already, its prerequisite to be met, and the balance
	 * after the cart cost to cover its price.
	 */
	public boolean canBuy(int itemIndex) {
		return !isUnlocked(items.get(itemIndex).id) && isAvailable(itemIndex) && getBalance() >= items.get(itemIndex).price;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void checkPendingExit() {
		if (MainActivity.backPressed) {
			MainActivity.backPressed = false;
			if (!owned.isEmpty()) {
				commitPurchases();
			} else {
				resetCost();
			}
			releaseResources();
			activity.setScreen(new LevelScreen(activity));
			clearOwned();
		}

	}

	public void drawUi() {
		showDetails((byte) selectedIndex);
		sellerImage.drawAt(600, 180);

		drawItems();
		drawFeedback();

		// The balance is placed just right of the coin pile, so it shows coins still unspent after
		// the cart.
		GameUtils.drawText(String.valueOf(getBalance()), coinsIcon.getWidth() + 32, 402, 1, 0);

		// visualizza le monete

		coinsIcon.drawAt(32, 370);
	}

	/**
	 * Message 0 grows the add icon and message 4 grows the remove icon from scale 1 to 3, while
	 * message 3 grows the denied icon from 0 to 2. The timer starts at 2.0 and drops by deltaTime
	 * times 10, so at a deltaTime of 0.016 it lasts about 13 frames.
	 */
	public void drawFeedback() {
		if (messageTimer > 0f) {
			switch (messageType) {
			case 0:
				addButton.drawScaled(lastSelectedItem.icon.labelX, lastSelectedItem.icon.labelY, 1 + (2.0f - messageTimer));
				break;
			case 3:
				ImageAssets.deniedIcon.drawScaled(lastSelectedItem.icon.labelX, lastSelectedItem.icon.labelY, (2f - messageTimer));
				break;
			case 4:
				removeButton.drawScaled(lastSelectedItem.icon.labelX, lastSelectedItem.icon.labelY, 1 + (2.0f - messageTimer));
				break;
			default:
				break;
			}
			messageTimer -= GameConfig.deltaTime * 10f;
		}
	}
}
