/*
 * Tracks gameplay counters for ten awards, decides which awards become unlocked, and draws both a
 * scrolling list of every award and a "new achievement" popup. The static counters, together with
 * the level, pets left and score in GameConfig, are read by collectNewAwards. It appends newly met
 * awards to the shared unlockedAwards list and returns only those new ids. A screen instance loads
 * one icon per award and scrolls its rows from the activity's accumulated scroll. It greys out
 * locked rows with a remaining-count line, and returns to LevelScreen from the exit button or a
 * back press.
 */
package com.alnoren.tibbylite.shop;

import android.opengl.GLES20;

import com.alnoren.engine.ClickableButton;
import com.alnoren.engine.Screen;
import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.ImageAssets;
import com.alnoren.tibbylite.MainActivity;
import com.alnoren.tibbylite.R;

import java.util.ArrayList;
import java.util.List;

public class AwardsScreen extends Screen
{
    /**
     * Static, so the counts outlive any one screen instance; each award threshold in
     * collectNewAwards and each remaining count in drawAwardText compares against these.
     */
    public static int catches = 0;
    public static int stages = 0;
    public static int hits = 0;
    public static int attacks = 0;
    public static int ninjaAttacks = 0;
    public static int rounds = 0;
    /**
     * Resolved during class initialization, so MainActivity.resources must already be set the
     * first time this class is used.
     */
    private static final String newAchievementTitle = MainActivity.resources.getString(R.string.new_achievement);
    /**
     * When true, the next collectNewAwards call skips its stage increment and resets the flag.
     */
    public static boolean suppressStageCount = false;
    /**
     * Order fixes both the row order on screen and the index into awardIcons; each string array
     * supplies a title at [0], a description at [1] and an image path at [2].
     */
    static int[] awardIds = {R.array.award_1, R.array.award_2, R.array.award_3, R.array.award_4, R.array.award_5,
            R.array.award_6, R.array.award_7, R.array.award_8, R.array.award_9, R.array.award_10};
    /**
     * Holds award array resource ids; every add in collectNewAwards is guarded by contains, so an
     * id appears at most once.
     */
    public static List<Integer> unlockedAwards = new ArrayList<Integer>();
    /**
     * Starts at -1 so the first drawPopup call always loads the popup strings and image.
     */
    private static Integer currentAwardId = -1;
    private static String[] awardStrings;
    private static SpriteBase awardImage;
    private static SpriteBase awardBg;

    String[] currentStrings;
    private StringBuilder textBuilder = new StringBuilder();
    /**
     * Parallel to awardIds: awardIcons[i] is the image of awardIds[i], filled by loadIcons.
     */
    SpriteBase[] awardIcons = new SpriteBase[awardIds.length];
    SpriteBase greyBg = new SpriteBase("buttons/awardBg_grey.png");
    /**
     * Starts at the top limit of 128 that updateScroll clamps to.
     */
    int scrollOffset = 128;
    private int textY;
    private int rowY;
    private SpriteBase screenBg = new SpriteBase("buttons/awardsScreen_bg.png");
    private final int exitButtonId = addButton(new ClickableButton(GameConfig.screenWidth - 64, 64, 128, 128, 2,
            new SpriteBase("buttons/menu_exit.png"), 1, this));
    private String scoreText;

    /**
     * Moves the list by a tenth of the accumulated scroll, then divides that scroll by 1.09 so
     * movement decays over frames. For example, a totalScrollY of 500 lowers scrollOffset by 50
     * and leaves about 458.7. The lower clamp is -(10*5*64)-128 = -3328, which puts the last row
     * (index 9) at 9*384-3328 = 128.
     */
    private void updateScroll(float dY) {
            scrollOffset -= ((int) activity.totalScrollY / 10);
            activity.totalScrollY = (float) (activity.totalScrollY / 1.09);
            if(scrollOffset > 128) {
                scrollOffset = 128;
            } else if(scrollOffset < -awardIds.length * 5 * 64 - 128) {
                scrollOffset = -awardIds.length * 5 * 64 - 128;
            }
    }

    /**
     * Reloads the background, strings and image only when asked for a different award than last
     * time, then draws the popup centred horizontally.
     */
    public static void drawPopup(Integer awardId) {
        if (awardId != currentAwardId) {
            awardBg = new SpriteBase("buttons/awardBg.png");
            awardStrings = MainActivity.resources.getStringArray(awardId);
            awardImage = new SpriteBase(awardStrings[2]);
            currentAwardId = awardId;
        }
        awardBg.draw(GameConfig.centerX, GameConfig.screenHeight);
        ImageAssets.popupHeader.draw(GameConfig.centerX, (float)(GameConfig.screenHeight - 64));
        GameUtils.drawText(newAchievementTitle, GameConfig.centerX, GameConfig.screenHeight - 128 + 21, 1, 1);
        awardImage.draw(GameConfig.centerX, (float)GameConfig.screenHeight);
        GameUtils.drawText(awardStrings[0], GameConfig.centerX, GameConfig.screenHeight + 64, 1, 1);
    }

    /**
     * Draws how much is still needed for a locked award, clamped at zero. For example, catches =
     * 25 gives "15" followed by the left_to_catch text for award_3. award_1 and award_2 have no
     * case, so no count is shown for them. Uses the rowY that draw set for the current row.
     */
    private void drawAwardText(int listIndex) {
        switch(awardIds[listIndex]) {
            case R.array.award_3:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 40 - catches)).append(" ").append(MainActivity.resources.getString(R.string.left_to_catch));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_4:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 100 - catches)).append(" ").append(MainActivity.resources.getString(R.string.left_to_catch));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_5:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 200 - catches)).append(" ").append(MainActivity.resources.getString(R.string.left_to_catch));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_6:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 20 - stages)).append(" ").append(MainActivity.resources.getString(R.string.stages_left));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_7:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 10 - hits)).append(" ").append(MainActivity.resources.getString(R.string.hits_left));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_8:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 10 - attacks)).append(" ").append(MainActivity.resources.getString(R.string.attacks_left));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_9:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 10 - rounds)).append(" ").append(MainActivity.resources.getString(R.string.stages_left));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
            case R.array.award_10:
                textBuilder.setLength(0);
                textBuilder.append(Math.max(0, 20 - ninjaAttacks)).append(" ").append(MainActivity.resources.getString(R.string.ninja_attacks_left));
                GameUtils.drawText(textBuilder.toString(), 256, rowY + 160, 2, 0);
                break;
        }
    }


    public static void clearUnlocked() {
        unlockedAwards.clear();
    }


    /**
     * Each award is checked independently and in a fixed order, so one call can return several
     * ids, listed in that order; awards already unlocked are never returned again.
     */
    public static List collectNewAwards() {
        List newAwards = new ArrayList();

        // The stage count rises only when petsLeft is 0. Setting suppressStageCount skips exactly
        // one call, because the flag is cleared right after it is read.
        if (!suppressStageCount) {
            if(GameConfig.petsLeft == 0) {
                stages ++;
            }
        } else suppressStageCount = false;

        // award_1 and award_2 require that no pets are left while on level 1 or level 6
        // respectively.
        if (GameConfig.currentLevel == 1 && GameConfig.petsLeft == 0) {
            if (!unlockedAwards.contains(R.array.award_1)) {
                unlockedAwards.add(R.array.award_1);
                newAwards.add(R.array.award_1);
            }
        }
        if (GameConfig.currentLevel == 6 && GameConfig.petsLeft == 0) {
            if (!unlockedAwards.contains(R.array.award_2)) {
                unlockedAwards.add(R.array.award_2);
                newAwards.add(R.array.award_2);
            }
        }
        // award_3 to award_5 require both a score and a catch threshold. The row text only counts
        // catches.
        if (GameConfig.score >= 50000 && catches >= 40) {
            if (!unlockedAwards.contains(R.array.award_3)) {
                unlockedAwards.add(R.array.award_3);
                newAwards.add(R.array.award_3);
            }
        }
        if (GameConfig.score >= 100000 && catches >= 100) {
            if (!unlockedAwards.contains(R.array.award_4)) {
                unlockedAwards.add(R.array.award_4);
                newAwards.add(R.array.award_4);
            }
        }
        if (GameConfig.score >= 200000 && catches >= 200) {
            if (!unlockedAwards.contains(R.array.award_5)) {
                unlockedAwards.add(R.array.award_5);
                newAwards.add(R.array.award_5);
            }
        }
        if (stages >= 20) {
            if (!unlockedAwards.contains(R.array.award_6)) {
                unlockedAwards.add(R.array.award_6);
                newAwards.add(R.array.award_6);
            }
        }
        if (hits >= 10) {
            if (!unlockedAwards.contains(R.array.award_7)) {
                unlockedAwards.add(R.array.award_7);
                newAwards.add(R.array.award_7);
            }
        }
        if (attacks >= 10) {
            if (!unlockedAwards.contains(R.array.award_8)) {
                unlockedAwards.add(R.array.award_8);
                newAwards.add(R.array.award_8);
            }
        }
        if (rounds >= 10) {
            if (!unlockedAwards.contains(R.array.award_9)) {
                unlockedAwards.add(R.array.award_9);
                newAwards.add(R.array.award_9);
            }
        }
        if (ninjaAttacks >= 20) {
            if (!unlockedAwards.contains(R.array.award_10)) {
                unlockedAwards.add(R.array.award_10);
                newAwards.add(R.array.award_10);
            }
        }
        return newAwards;
    }

    /**
     * Reads each award's image path (item [2]) once so draw can reuse the sprites every frame.
     */
    private void loadIcons() {
        for (int entryNum = 0; entryNum < awardIds.length; entryNum++) {
            awardIcons[entryNum] = new SpriteBase(MainActivity.resources.getStringArray(awardIds[entryNum])[2]);
        }
    }

    /**
     * Tiles rows at y = 0, 128, 256 and 384, shifting odd rows right by 128 to stagger the
     * pattern.
     */
    private void drawBackground() {
        for (int y = 0; y < 480; y += 128) {
            for (int x = 0; x < GameConfig.screenWidth; x += 256) {
                if (y / 128 % 2 == 0) {
                    screenBg.draw(x, (float)y);
                } else screenBg.draw(x + 128, (float)y);
            }
        }
    }

    /**
     * Builds the score line once, so a score change while this screen is open is not shown.
     */
    public AwardsScreen(MainActivity activity_)
    {
        super(activity_);
        activity_.showAd();
        title = MainActivity.resources.getString(R.string.awards);
        awardBg = new SpriteBase("buttons/awardBg.png");
        activity_.resetTouch();
        loadIcons();
        scoreText = new StringBuilder(MainActivity.resources.getString(R.string.score)).append(" ").append(GameConfig.score).toString();
        // This colour is only visible until the first draw, which sets its own clear colour.
        GLES20.glClearColor(0.7f, 0.7f, 0.9f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    @Override
    public void update()
    {
        super.update();
        // Scrolling runs only while accumulated scroll is nonzero, which lets the decay in
        // updateScroll bring the list to rest.
        if(activity.totalScrollY !=0) {updateScroll(activity.totalScrollY); }
    }

    @Override
    public void onButtonClick(int id)
    {
        if(id == exitButtonId) activity.setScreen(new LevelScreen(activity));
    }

    @Override
    public void draw()
    {
       GLES20.glClearColor(0.29f, 0.69f, 0.85f, 1);
       GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        drawBackground();
        drawButtons();
        for(int entryNum = 0; entryNum < awardIds.length; entryNum ++) {
            // Rows are 384 pixels apart. With scrollOffset 128, entry 1 sits at 512 and is skipped
            // by the visibility test below, while entry 0 at 128 is drawn.
            rowY = (entryNum * 384) + scrollOffset;
            textY = rowY + 160;
            if(rowY < 512 && rowY > -256) { // Render only entries that fit on the screen
                // Strings are fetched again every frame for each visible row.
                currentStrings = MainActivity.resources.getStringArray(awardIds[entryNum]);
                GameUtils.drawText(currentStrings[0], 64, rowY, 1, 0);
                awardBg.draw(128.0f, (float)textY);
                awardIcons[entryNum].draw(128.0f, (float)textY);
                GameUtils.drawText(currentStrings[1], 256, textY - 96, 2, 0);
                // Locked awards get a grey overlay on top of their icon plus a progress line.
                if(!unlockedAwards.contains(awardIds[entryNum])) {
                    greyBg.draw(128.0f, (float)textY);
                    drawAwardText(entryNum);
                }
            }
        }
        // Drawn after the rows so the header and score cover any row scrolled beneath them.
        ImageAssets.popupHeader.draw(GameConfig.centerX, 64.0f);
        GameUtils.drawText(scoreText, GameConfig.centerX, 16, 1, 1);
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void checkPendingExit() {
        if(MainActivity.backPressed) {
            // The flag is cleared before switching, so one back press causes only one screen
            // change.
            MainActivity.backPressed = false;
            activity.resetTouch();
            activity.setScreen(new LevelScreen(activity));
        }
    }
}
