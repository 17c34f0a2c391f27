/*
 * Caches SaveReader layers in 37 slots and loads each together with the child slots it depends on.
 * Each slot maps to a record id that depends on the current language and orientation. initSlots
 * runs in the constructor to classify every slot and number it within its type, and recordIdFor
 * turns that type and number into a record id. Slot 36 is the active layer, whose only child is
 * activeSlot. setActive, releaseActive, onChange and resetAll drop cached readers so that later
 * getLayerLoaded calls rebuild them. The reference counts are kept apart from these releases.
 */
package unnamed;

public final class TileManager {

	/**
	 * Counts are bytes with no floor, so a removeRef below zero gives a negative count, which
	 * hasRefs treats as unreferenced.
	 */
	public void removeRef(byte slot) {
		this.refCounts[slot] = (byte)(this.refCounts[slot] - 1);
	}
	public boolean hasRefs(byte slot) {
		return this.refCounts[slot] > 0;
	}
	/**
	 * activeSlot is saved because releaseActive sets it to -1. It is restored afterwards so that
	 * the next load of slot 36 gets the same child.
	 */
	public void resetAll() {
		byte savedSlot = this.activeSlot;
		for(int i = 33; i >= 0; --i) {
			if(isReleasable((byte)i)) {
				if(i == 36) {
					this.releaseActive();
				} else {
					this.releaseSlot((byte)i);
				}
			}
		}
		// Here 36 goes through releaseActive, 35 through releaseSlot, and 34 is not releasable.
		for(int i = 36; i >= 34; --i) {
			if(isReleasable((byte)i)) {
				if(i == 36) {
					this.releaseActive();
				} else {
					this.releaseSlot((byte)i);
				}
			}
		}
		this.activeSlot = savedSlot;
		this.game().loadMenu();
		for(int i = 0; i < getSlotCount(); ++i) {
			if(isStatic((byte)i)) {
				// The static slots 0 and 2 are reloaded at once with queued false.
				instance().getLayerLoaded((byte)i, false);
			}
		}
	}
	public void onChange(byte kind) {
		switch(kind) {
		// Kind 19 frees five slots and resets sound, kind 26 only resets sound, and any other kind
		// does nothing.
		case 26: {
			SoundController soundcontroller = this.game().sound;
			if(soundcontroller != null) {
				soundcontroller.reset();
			}
			break;
		}
		case 19: {
			this.releaseIfUnused((byte)31);
			this.releaseIfUnused((byte)33);
			this.releaseIfUnused((byte)30);
			this.releaseIfUnused((byte)32);
			this.releaseIfUnused((byte)18);
			SoundController soundcontroller1 = this.game().sound;
			if(soundcontroller1 != null) {
				soundcontroller1.reset();
			}
			break;
		}
		}
	}
	public boolean isLoaded(byte slot) {
		SaveReader savereader = this.slots[slot];
		return null != savereader && savereader.isLoaded();
	}
	public void releaseIfUnused(byte slot) {
		if(!isPersistent(slot)) {
			this.releaseSlot(slot);
		}
	}
	public void setMode(byte kind) {
		this.setActive(mapSlot(kind));
	}
	public void addRef(byte slot) {
		this.refCounts[slot] = (byte)(this.refCounts[slot] + 1);
	}
	public void reloadState() {
		this.state = createState(Difficulty.getCurrent().locale, MainScreen.getCurrent().getEffectiveMode());
	}
	/**
	 * Returns the cached reader for slot, or builds one of the resolved record after recursively
	 * loading the children listed by fillChildSlots. A new reader is stored in slots only once all
	 * its children are loaded.
	 */
	public SaveReader getLayerLoaded(byte slot, boolean queued) {
		SaveReader reader;
		SaveReader cached = this.slots[slot];
		boolean isCached;
		if(null != cached) {
			isCached = true;
		} else {
			isCached = false;
		}
		int[] children = new int[8];
		int childCount = this.fillChildSlots(slot, children);
		byte recordId = this.resolveRecordId(slot);
		if(isCached) {
			reader = cached;
		} else {
			reader = this.createLayer(recordId);
			reader.setChildCount(childCount);
			int j = 0;
			while(j < childCount) {
				SaveReader child = this.getLayerLoaded((byte)children[j], queued);
				reader.setChild(j, child);
				++j;
			}
		}
		// A load is started only for an idle reader. readIndex is reset on every call, so each
		// caller reads from the start.
		if(!reader.isLoading() && !reader.isLoaded()) {
			reader.startLoad(queued);
		}
		reader.readIndex = 0;
		if(!isCached) {
			this.slots[slot] = reader;
		}
		return reader;
	}

	public SaveReader getLayer(byte slot) {
		return this.getLayerLoaded(slot, true);
	}

	public static LayoutConstants currentState() {
		return instance().state;
	}

	public static SaveReader getActiveLayer() {
		return instance().getLayerLoaded((byte)36, false);
	}
	
	public static TileManager instance() {
		return game().tileManager;
	}

	private static App game() {
		return App.getInstance();
	}

	private boolean isTypeTwo(byte slot) {
		return this.getSlotType(slot) == 2;
	}

	private boolean isTypeOne(byte slot) {
		return this.getSlotType(slot) == 1;
	}
	
	/**
	 * Only releaseIfUnused consults this. releaseSlot, which resetAll uses, still frees slots 0, 2
	 * and 6.
	 */
	private static boolean isPersistent(byte slot) {
		return slot == 34 || slot == 3 || slot == 0 || slot == 2 || slot == 6;
	}

	private static boolean isReleasable(byte slot) {
		return slot != 10 && slot != 3 && slot != 34 && slot != 29;
	}

	private static boolean isStatic(byte slot) {
		return slot == 0 || slot == 2;
	}

	private boolean isFixed(byte slot) {
		return this.getSlotType(slot) == 0;
	}

	private static LayoutConstants createState(short level, byte mode) {
		// The level picks the pair, and mode 0 picks the first class. Any level other than 5, 6,
		// 7, 9 or 11 gives null, which reloadState stores as state.
		if(mode == 0?5 == level:5 == level) {
			return mode == 0?new AltLayoutConstants():new ScreenLayout();
		}
		if(mode == 0?6 == level:6 == level) {
			return mode == 0?new DefaultProfile():new AltLayoutConfig();
		}
		if(mode == 0?7 == level:7 == level) {
			return mode == 0?new AltProfile():new Settings2();
		}
		if(mode == 0?9 == level:9 == level) {
			return mode == 0?new DefaultLayoutConstants():new DefaultLayoutConfig();
		}
		if(mode == 0?11 == level:11 == level) {
			return mode == 0?new CompactLayoutConstants():new ScreenMetrics();
		}
		return null;
	}

	private void releaseSlot(byte slot) {
		SaveReader savereader = this.slots[slot];
		// The reader is unloaded only if it is loaded or still loading, and the slot is cleared
		// either way.
		if(savereader != null && (savereader.isLoaded() || savereader.isLoading())) {
			savereader.unload();
		}
		this.slots[slot] = null;
	}
	/**
	 * Kind 19 maps to the game's scene code, and every other kind maps to slot 35.
	 */
	private static byte mapSlot(byte kind) {
		byte b;
		switch(kind) {
		case 19:
			b = App.getSceneCode();
			break;
		default:
			b = 35;
			break;
		}
		return b;
	}
	/**
	 * Slot 36 is released only when the active slot changes, so getLayer rebuilds it with the new
	 * activeSlot as its child. For an unchanged slot, the cached reader is returned.
	 */
	private void setActive(byte slot) {
		if(slot != this.activeSlot) {
			this.releaseActive();
		}
		this.activeSlot = slot;
		instance().getLayer((byte)36);
	}
	private byte resolveRecordId(byte slot) {
        Difficulty d = Difficulty.getCurrent();
        int language = d.getIndex();
        MainScreen m = MainScreen.getCurrent();
        int orientation = m.getEffectiveMode();
        orientation = OptionSelector.toInt((byte)orientation);
        return this.recordIdFor(slot, language, orientation);
    }
	
	// 0 keeps the slot id as is, 1 and 2 are mapped to ids that depend on the settings
	private static byte classifySlot(byte slot) {
		// Slots 3, 7, 8, 9, 10 and 29 are type 0, slots 1, 5 and 18 are type 1, and the remaining
		// 28 are type 2.
		byte b;
		switch(slot) {
			default: case 3:
				b = 0;
				break;
			case 18: case 1: case 5:
				b = 1;
				break;
			case 35: case 36: case 2: case 4: case 6: case 11: case 12: case 13: case 14: case 15: case 16:
			case 17: case 19: case 20: case 21: case 22: case 23: case 24: case 25: case 26:
			case 27: case 28: case 0: case 32: case 30: case 31: case 33: case 34:
				b = 2;
				break;
		}
		return b;
	}
	/**
	 * Returns the child count and fills children from index 0. Slot 9's child is the game's mode
	 * code, slot 36's child is the active slot, and slots not listed get 0 children.
	 */
	private int fillChildSlots(byte slot, int[] children) {
		int j = 0;
		switch(slot) {
		case 9:
			children[0] = game().getModeCode();
			j = 1;
			break;
		case 2:
			children[0] = 34;
			children[1] = 0;
			children[2] = 1;
			j = 3;
			break;
		case 4:
			children[0] = 2;
			children[1] = 6;
			children[2] = 5;
			j = 3;
			break;
		case 23: case 27: case 12: case 25: case 17: case 28:
		case 21: case 16: case 11: case 22: case 20: case 24:
			children[0] = 2;
			children[1] = 6;
			children[2] = 5;
			j = 3;
			break;
		case 15: case 13: case 14:
			children[0] = 2;
			children[1] = 6;
			children[2] = 5;
			j = 3;
			break;
		case 33: case 31:
			children[0] = 30;
			j = 1;
			break;
		case 19:
			children[0] = 2;
			children[1] = this.activeSlot;
			children[2] = 36;
			children[3] = 31;
			children[4] = 32;
			children[5] = 33;
			children[6] = 18;
			j = 7;
			break;
		case 36:
			children[0] = this.activeSlot;
			j = 1;
			break;
		case 26:
			children[0] = 2;
			children[1] = 6;
			children[2] = 5;
			children[3] = 9;
			j = 4;
			break;
		}
		return j;
	}
	private SaveReader createLayer(byte recordId) {
		return this.loader.openRecord(recordId);
	}
	private static byte getSlotCount() {
		return 37;
	}
	private byte getSlotType(byte slot) {
		return this.slotTypes[slot];
	}
	private int getSlotIndex(byte slot) {
		return this.slotIndexes[slot];
	}
	/**
	 * Indexes are handed out in ascending slot order from 0 within each type. For example, the
	 * type 1 slots 1, 5 and 18 get 0, 1 and 2, and slot 0 is the first of type 2.
	 */
	private void initSlots() {
		byte type;
        int[] typeCount = new int[4];
        for (int i = 0; i < typeCount.length; i++) {
            typeCount[i] = 0;
        }

        for (byte slot = 0; slot < getSlotCount(); ++slot) {
            type = classifySlot(slot);
            this.slotTypes[slot] = type;
            slotIndexes[slot] = typeCount[type]++;
        }
    }

	/**
	 * The menu is detached and dropped even when no slot is active.
	 */
	private void releaseActive() {
		if (null != game().menu) {
			game().menu.setParent(null);
			game().menu = null;
		}
		if (-1 != this.activeSlot) {
			releaseIfUnused((byte) 36);
			releaseIfUnused(this.activeSlot);
		}
		this.activeSlot = -1;
	}

	/**
	 * Type 0 slots keep their id. Type 1 gives 37 + index + 3*language, so slot 5 with language 2
	 * gives 37 + 1 + 6 = 44. Type 2 gives 52 + index + 28*orientation, so slot 0 with orientation 1
	 * gives 80. The sum is cast
	 * to byte and must stay below 128.
	 */
	private byte recordIdFor(byte slot, int language, int orientation) {
		byte b;
		byte count = getSlotCount();
		// Type 1 ids start at 37, three per language, so the 15 ids from 37 to 51 fit five
		// languages before the type 2 base of 52.
		int typeTwoBase = count + 15;
		int otherBase = typeTwoBase + 56;
		if(!isFixed(slot)) {
            int index = getSlotIndex(slot);
            if (isTypeOne(slot)) {
                b = (byte) (count + index + (language * 3));
            } else {
                if (isTypeTwo(slot)) {
                    b = (byte) (index + typeTwoBase + (orientation * 28));
                } else {
                    b = (byte) (index + otherBase + (orientation * 10) + (language * 5));
                }
            }
        } else {
            b = slot;
        }
		return b;
	}
	
	public TileManager()
	{
		this.initSlots();
	}

    public SaveReader[] slots = new SaveReader[getSlotCount()];
    public byte[] slotTypes = new byte[getSlotCount()];
    public int[] slotIndexes = new int[getSlotCount()];
    /**
     * -1 means no active slot, and it starts at 35.
     */
    public byte activeSlot = 35;
    public byte[] refCounts = new byte[getSlotCount()];
    public ResourceReader loader = new ResourceReader(
		GameEngine.newEmptyBuffer().withSuffix(
		ByteStrings.toBytes("Tetris")));
    /**
     * Replaced by reloadState.
     */
    public LayoutConstants state = new LayoutConstants();
}
