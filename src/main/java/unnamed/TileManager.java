package unnamed;

/**
 * Keeps 37 layer slots, each a SaveReader with a reference count, a type from classifySlot and an
 * index within that type.
 */
public final class TileManager {

	public void removeRef(byte p1) {
		// No lower bound here; hasRefs treats zero or less as unreferenced.
		this.slotCounts[p1] = (byte)(this.slotCounts[p1] - 1);
	}
	public boolean hasRefs(byte p1) {
		return this.slotCounts[p1] > 0;
	}
	public void resetAll() {
		// releaseActive sets activeSlot to -1, so the value is saved and restored around the
		// release loops.
		byte b0 = this.activeSlot;
		// Releases slots 33 down to 0, then 36 down to 34; 10, 3, 34 and 29 are never released
		// here. Slot 36 goes through releaseActive, which also drops the active slot unless it is
		// persistent.
		for(int i = 33; i >= 0; --i) {
			if(isReleasable((byte)i)) {
				if(i == 36) {
					this.releaseActive();
				} else {
					this.releaseSlot((byte)i);
				}
			}
		}
		for(int i = 36; i >= 34; --i) {
			if(isReleasable((byte)i)) {
				if(i == 36) {
					this.releaseActive();
				} else {
					this.releaseSlot((byte)i);
				}
			}
		}
		this.activeSlot = b0;
		this.game().loadMenu();
		// The static slots 0 and 2 are reloaded without advancing.
		for(int i = 0; i < getSlotCount(); ++i) {
			if(isStatic((byte)i)) {
				instance().getLayerLoaded((byte)i, false);
			}
		}
	}
	public void onChange(byte p1) {
		switch(p1) {
		case 26: {
			SoundController soundcontroller = this.game().sound;
			if(soundcontroller != null) {
				soundcontroller.reset();
			}
			break;
		}
		case 19: {
			// None of these ids is persistent, so all five are released.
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
	public boolean isLoaded(byte p1) {
		SaveReader savereader = this.slots[p1];
		return null != savereader && savereader.isLoaded();
	}
	public void releaseIfUnused(byte p1) {
		if(!isPersistent(p1)) {
			this.releaseSlot(p1);
		}
	}
	public void setMode(byte p1) {
		this.setActive(mapSlot(p1));
	}
	public void addRef(byte p1) {
		this.slotCounts[p1] = (byte)(this.slotCounts[p1] + 1);
	}
	public void reloadState() {
		this.state = createState(Language.getCurrent().locale, DisplaySetting.getCurrent().getEffectiveMode());
	}
	/**
	 * Returns the cached reader for p1, or builds one of the resolved type after recursively
	 * loading the children listed by fillSlotArgs. A new reader is stored in slots only once all
	 * its children are loaded.
	 */
	public SaveReader getLayerLoaded(byte p1, boolean p2) {
		SaveReader savereader;
		SaveReader savereader1 = this.slots[p1];
		boolean flag;
		if(null != savereader1) {
			flag = true;
		} else {
			flag = false;
		}
		// Room for 8 children; the longest list, slot 19, uses 7.
		int[] ai = new int[8];
		int i = this.fillSlotArgs(p1, ai);
		byte b = this.resolveSlotType(p1);
		if(flag) {
			savereader = savereader1;
		} else {
			savereader = this.createLayer(b);
			savereader.setChildCount(i);
			int j = 0;
			while(j < i) {
				SaveReader savereader2 = this.getLayerLoaded((byte)ai[j], p2);
				savereader.setChild(j, savereader2);
				++j;
			}
		}
		if(!savereader.hasMore() && !savereader.isLoaded()) {
			savereader.setAdvance(p2);
		}
		// Callers always start reading from index 0, whether the reader is cached or new.
		savereader.readIndex = 0;
		if(!flag) {
			this.slots[p1] = savereader;
		}
		return savereader;
	}

	public SaveReader getLayer(byte p1) {
		return this.getLayerLoaded(p1, true);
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

	private boolean isTypeTwo(byte p1) {
		return this.getSlotType(p1) == 2;
	}

	private boolean isTypeOne(byte p1) {
		return this.getSlotType(p1) == 1;
	}
	
	private static boolean isPersistent(byte p1) {
		return p1 == 34 || p1 == 3 || p1 == 0 || p1 == 2 || p1 == 6;
	}

	private static boolean isReleasable(byte p1) {
		return p1 != 10 && p1 != 3 && p1 != 34 && p1 != 29;
	}

	private static boolean isStatic(byte p1) {
		return p1 == 0 || p1 == 2;
	}

	private boolean isFixed(byte p1) {
		return this.getSlotType(p1) == 0;
	}

	private static LayoutConstants createState(short p1, byte p2) {
		// Locales 5, 6, 7, 9 and 11 have layouts. Mode 0 picks the first class and any other mode
		// picks the second; any other locale gives null.
		if(p2 == 0?5 == p1:5 == p1) {
			return p2 == 0?new GermanPortraitLayout():new GermanLandscapeLayout();
		}
		if(p2 == 0?6 == p1:6 == p1) {
			return p2 == 0?new EnglishPortraitLayout():new EnglishLandscapeLayout();
		}
		if(p2 == 0?7 == p1:7 == p1) {
			return p2 == 0?new SpanishPortraitLayout():new SpanishLandscapeLayout();
		}
		if(p2 == 0?9 == p1:9 == p1) {
			return p2 == 0?new FrenchPortraitLayout():new FrenchLandscapeLayout();
		}
		if(p2 == 0?11 == p1:11 == p1) {
			return p2 == 0?new ItalianPortraitLayout():new ItalianLandscapeLayout();
		}
		return null;
	}

	private void releaseSlot(byte p1) {
		SaveReader savereader = this.slots[p1];
		// The reader is finished only if it is done or still has data, and the slot is cleared
		// either way.
		if(savereader != null && (savereader.isLoaded() || savereader.hasMore())) {
			savereader.finishLoad();
		}
		this.slots[p1] = null;
	}
	private static byte mapSlot(byte p1) {
		byte b;
		switch(p1) {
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
	 * The previous active slot is released only on a change. Slot 36 is loaded after activeSlot is
	 * set because its only child is the active slot.
	 */
	private void setActive(byte p1) {
		if(p1 != this.activeSlot) {
			this.releaseActive();
		}
		this.activeSlot = p1;
		instance().getLayer((byte)36);
	}
	private byte resolveSlotType(byte b1) {
        Language d = Language.getCurrent();
        int i = d.getIndex();
        DisplaySetting m = DisplaySetting.getCurrent();
        int j = m.getEffectiveMode();
        j = OptionSelector.toInt((byte)j);
        return this.resolveSlot(b1, i, j);
    }
	
	// 0 keeps the slot id as is, 1 and 2 are mapped to ids that depend on the settings
	private static byte classifySlot(byte p1) {
		byte b;
		switch(p1) {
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
	private int fillSlotArgs(byte b, int[] ai) {
		int j = 0;
		switch(b) {
		case 9:
			ai[0] = game().getModeCode();
			j = 1;
			break;
		case 2:
			ai[0] = 34;
			ai[1] = 0;
			ai[2] = 1;
			j = 3;
			break;
		case 4:
			ai[0] = 2;
			ai[1] = 6;
			ai[2] = 5;
			j = 3;
			break;
		case 23: case 27: case 12: case 25: case 17: case 28:
		case 21: case 16: case 11: case 22: case 20: case 24:
			ai[0] = 2;
			ai[1] = 6;
			ai[2] = 5;
			j = 3;
			break;
		case 15: case 13: case 14:
			ai[0] = 2;
			ai[1] = 6;
			ai[2] = 5;
			j = 3;
			break;
		case 33: case 31:
			ai[0] = 30;
			j = 1;
			break;
		case 19:
			ai[0] = 2;
			ai[1] = this.activeSlot;
			ai[2] = 36;
			ai[3] = 31;
			ai[4] = 32;
			ai[5] = 33;
			ai[6] = 18;
			j = 7;
			break;
		case 36:
			ai[0] = this.activeSlot;
			j = 1;
			break;
		case 26:
			ai[0] = 2;
			ai[1] = 6;
			ai[2] = 5;
			ai[3] = 9;
			j = 4;
			break;
		}
		return j;
	}
	private SaveReader createLayer(byte b) {
		return this.loader.openRecord(b);
	}
	private static byte getSlotCount() {
		return 37;
	}
	private byte getSlotType(byte b) {
		return this.slotTypes[(int)b];
	}
	private int getSlotIndex(byte b) {
		return this.slotIndexes[(int)b];
	}
	private void initSlots() {
		byte type;
        int[] typeCount = new int[4];
        for (int i = 0; i < typeCount.length; i++) {
            typeCount[i] = 0;
        }

        // Indexes count per type in slot order. Slots 1, 5 and 18 are the type 1 slots and get 0,
        // 1 and 2; the 28 type 2 slots get 0 to 27.
        for (byte slot = 0; slot < getSlotCount(); ++slot) {
            type = classifySlot(slot);
            this.slotTypes[(int) slot] = type;
            slotIndexes[(int) slot] = typeCount[type]++;
        }
    }

	private void releaseActive() {
		if (null != game().menu) {
			game().menu.setParent(null);
			game().menu = null;
		}
		// -1 means no active slot.
		if (-1 != this.activeSlot) {
			releaseIfUnused((byte) 36);
			releaseIfUnused(this.activeSlot);
		}
		this.activeSlot = -1;
	}

	/**
	 * Type 0 slots keep their id. Type 1 gives 37 + index + 3*p2, so slot 5 with p2 = 2 gives 37 +
	 * 1 + 6 = 44. Type 2 gives 52 + index + 28*p3, so slot 0 with p3 = 1 gives 80. The sum is cast
	 * to byte and must stay below 128.
	 */
	private byte resolveSlot(byte p1, int p2, int p3) {
		byte b;
		byte count = getSlotCount();
		int typeTwoBase = count + 15;
		int otherBase = typeTwoBase + 56;
		if(!isFixed(p1)) {
            int index = getSlotIndex(p1);
            if (isTypeOne(p1)) {
                b = (byte) (count + index + (p2 * 3));
            } else {
                if (isTypeTwo(p1)) {
                    b = (byte) (index + typeTwoBase + (p3 * 28));
                } else {
                    b = (byte) (index + otherBase + (p3 * 10) + (p2 * 5));
                }
            }
        } else {
            b = p1;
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
    public byte activeSlot = 35;
    public byte[] slotCounts = new byte[getSlotCount()];
    public ResourceReader loader = new ResourceReader(
		GameEngine.newEmptyBuffer().prepend(
		ByteStrings.toBytes("Tetris")));
    public LayoutConstants state = new LayoutConstants();
}
