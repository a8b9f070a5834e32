/*
 * Builds every variant of one general-purpose node. Each constructor picks a branch from its kind
 * argument or its parameter list, calls Engine.initBuffers with a code and three counts, and then
 * either fills the node's slots, ints and short fields or hands it to an initializer in Game,
 * GameLogic, GameHelper or Engine. Many branches build further Blob nodes inside themselves, so
 * one call such as new Blob(21) or new Blob(66) grows a whole tree. Nodes built with code 76 hold
 * text, and equals compares them through GameLogic.hasSameShape instead of by identity. A few
 * branches also write into shared nodes reached through Engine.rootNode, Game.getGameRoot() and
 * Engine.getSettings().
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Every constructor and branch starts with Engine.initBuffers(code, a, b, c, this) before it
 * touches any array. In all of them, the slots, shortValues and ints indexes written afterwards
 * stay below a, b and c. For example, kind 177 passes 8, 4 and 4 and then writes up to
 * shortValues[3] and ints[3]. Keep any added index below the matching count passed in the same
 * branch.
 */
public final class Blob {
    /**
     * Holds a mix that depends on the branch: child Blob nodes, Blob[] tables, int[], short[],
     * short[][] and byte[] buffers, a Vector, a String or an InputStream. Each reader must cast to
     * what its own branch stored at that index.
     */
    public Object[] slots;
    /**
     * equals treats a node specially only when this is 76, the code that every text-building
     * branch passes to Engine.initBuffers.
     */
    public short tag;
    public short[] shortValues;
    public short count;
    public short extra;
    public short pos;
    /**
     * Several constructors set this to -1 right after initialization, for example kinds 2, 27, 47,
     * 103, 169 and 177, the 23, 42, 108 and 174 source forms, and the code-115 and code-141 nodes.
     */
    public short index;
    public short mode;
    public short flag;
    /**
     * Sized by the fourth count given to Engine.initBuffers. In many branches ints[0] and ints[1]
     * take the first two int arguments, and a bit value of 32 or 2 is ORed into ints[3].
     */
    public int[] ints;
    public short limit;
    /**
     * Only case 100 writes this field. It copies mode right after mode is set to 255, so the two
     * start equal.
     */
    public short saved;

    /**
     * For a text node (tag 76), the result is true only when obj is a Blob whose tag passes
     * Game.reachesIndex(tag, 76) and GameLogic.hasSameShape(obj, this) agrees. A null or non-Blob
     * obj gives false because instanceof fails. Any other node falls back to Object.equals, which
     * is identity.
     */
    public final boolean equals(Object obj) {
        if (tag == 76) {
            boolean eq = false;
            if (obj instanceof Blob && Game.reachesIndex(((Blob) obj).tag, (short) 76)) {
                eq = GameLogic.hasSameShape((Blob) obj, this);
            }
            return eq;
        }
        return super.equals(obj);
    }

    /**
     * Builds the two-int forms. For most kinds, first goes to ints[0] and second to ints[1]. Kind
     * 41 uses them differently: first becomes the length of an int buffer and second is stored in
     * ints[0]. Unlisted kinds get code 146.
     */
    public Blob(int first, int second, int kind) {
        switch (kind) {
            case 0:
                Engine.initBuffers((short) 0, 15, 0, 8, this);
                Game.markDirty(this);
                this.slots[13] = null;
                this.ints[0] = first;
                // ORing 32 in after Game.markDirty keeps whatever bits that call left in ints[3];
                // for example, 2 becomes 34, and 34 stays 34.
                this.ints[3] = this.ints[3] | 32;
                this.ints[1] = second;
                // Kinds 0, 93 and 152 each attach a fresh three-slot kind-117 node in slot 6. The
                // one-int constructor gives these same kinds a plain code-136 node with no
                // attachment.
                Object attachment = new Blob(117);
                this.slots[6] = attachment;
                return;
            case 26:
                Engine.initBuffers((short) 26, 13, 0, 6, this);
                GameLogic.resetRecords(this);
                this.ints[0] = first;
                this.ints[3] = this.ints[3] | 32;
                this.ints[1] = second;
                // Only kind 26 sets flag to 1. Kind 181 goes through the same record reset but
                // leaves flag untouched.
                this.flag = (short) 1;
                return;
            case 30:
                Engine.initBuffers((short) 30, 18, 0, 7, this);
                Game.markDirty(this);
                this.slots[17] = null;
                this.slots[14] = null;
                this.slots[15] = null;
                // Slot 17 gets a nine-entry table, and slots 14 and 15 get thirty-six entries
                // each, all starting as null references.
                this.slots[17] = new Blob[9];
                this.slots[14] = new Blob[36];
                this.slots[15] = new Blob[36];
                this.ints[0] = first;
                this.ints[3] = this.ints[3] | 32;
                this.ints[1] = second;
                return;
            case 31:
                Engine.initBuffers((short) 31, 15, 0, 7, this);
                Game.markDirty(this);
                this.slots[14] = null;
                this.slots[14] = new Blob[6];
                this.ints[0] = first;
                this.ints[3] = this.ints[3] | 32;
                this.ints[1] = second;
                return;
            case 41:
                Engine.initBuffers((short) 41, 1, 0, 2, this);
                this.slots[0] = null;
                this.ints[0] = second;
                // A zero first leaves slot 0 null rather than allocating an empty array, so
                // readers must handle null. A negative first makes new int[first] throw
                // NegativeArraySizeException.
                if (first != 0) {
                    this.slots[0] = new int[first];
                    return;
                } else {
                    return;
                }
            case 93:
                Engine.initBuffers((short) 93, 14, 0, 7, this);
                Game.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                this.slots[13] = null;
                this.slots[13] = new Blob[2];
                Object attachment93 = new Blob(117);
                this.slots[6] = attachment93;
                return;
            case 118:
                Engine.initBuffers((short) 118, 14, 0, 7, this);
                GameLogic.resetRecords(this);
                // The 5000 is written after GameLogic.resetRecords, so it replaces whatever the
                // reset left in ints[6].
                this.ints[6] = 5000;
                this.ints[0] = first;
                this.ints[1] = second;
                return;
            case 131:
                Engine.initBuffers((short) 131, 13, 0, 7, this);
                Game.markDirty(this);
                this.ints[0] = first;
                this.ints[3] = this.ints[3] | 32;
                this.ints[1] = second;
                return;
            case 137:
                Engine.initBuffers((short) 137, 13, 0, 7, this);
                Game.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                return;
            case 152:
                Engine.initBuffers((short) 152, 13, 0, 7, this);
                Game.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                Object attachment152 = new Blob(117);
                this.slots[6] = attachment152;
                return;
            case 181:
                Engine.initBuffers((short) 181, 13, 0, 6, this);
                GameLogic.resetRecords(this);
                this.ints[0] = first;
                this.ints[1] = second;
                this.ints[3] = this.ints[3] | 32;
                return;
            // Any other kind, including 146 itself, gets code 146 with first and second stored and
            // no bit ORed into ints[3].
            default:
                Engine.initBuffers((short) 146, 13, 0, 7, this);
                Game.markDirty(this);
                this.ints[0] = first;
                this.ints[1] = second;
                return;
        }
    }

    /**
     * Builds defaults from one argument. Long runs of case labels share one branch: new Blob(0),
     * new Blob(93) and new Blob(157) all yield the same code-136 node. Because Java picks this
     * overload for any int argument, new Blob(76) yields an empty text node. By contrast, new
     * Blob((short) 76) or new Blob((byte) 76) selects a number-formatting constructor and yields
     * the text of 76.
     */
    public Blob(int kind) {
        switch (kind) {
            case 0:
            case 30:
            case 31:
            case 37:
            case 43:
            case 93:
            case 109:
            case 116:
            case 122:
            case 131:
            case 136:
            case 137:
            case 146:
            case 152:
            case 157:
                // Unlike the three-int form, these kinds get no ints[0], no ints[1] and no
                // attachment; the node is only initialized and marked dirty.
                Engine.initBuffers((short) 136, 13, 0, 7, this);
                Game.markDirty(this);
                return;
            case 1:
                // Slot 1 starts as an empty text node and ints[2] as 0, while slots 2 and 3 are
                // left null.
                Engine.initBuffers((short) 1, 4, 0, 3, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.ints[2] = 0;
                Object emptyText = new Blob(76);
                this.slots[1] = emptyText;
                return;
            case 2:
            case 4:
            case 14:
            case 22:
            case 23:
            case 42:
            case 49:
            case 95:
            case 108:
            case 124:
            case 132:
            case 163:
            case 167:
            case 174:
            case 178:
                // Fifteen kinds share code 2, with five slots, one short and no ints, and start
                // with index -1.
                Engine.initBuffers((short) 2, 5, 1, 0, this);
                GameHelper.markDirty(this);
                this.index = (short) -1;
                return;
            case 5:
                Engine.initBuffers((short) 5, 0, 0, 0, this);
                return;
            case 6:
            case 35:
            case 52:
            case 68:
            case 74:
            case 83:
            case 104:
            case 110:
            case 154:
            case 158:
            case 180:
                // Eleven kinds map to code 154, with no storage at all. Several of them, such as
                // 35, 74, 83, 110 and 158, get richer nodes from the constructors that take Blob
                // arguments.
                Engine.initBuffers((short) 154, 0, 0, 0, this);
                return;
            case 7:
                Engine.initBuffers((short) 7, 0, 0, 0, this);
                return;
            case 9:
                Engine.initBuffers((short) 9, 0, 0, 0, this);
                return;
            case 10:
            case 12:
            case 19:
            case 48:
            case 128:
                // Kinds 10, 12, 19, 48 and 128 give a five-slot code-10 node after
                // GameLogic.resetIndex. The multi-Blob constructors for 12, 48 and 128 build much
                // larger nodes behind the same reset.
                Engine.initBuffers((short) 10, 5, 1, 0, this);
                GameLogic.resetIndex(this);
                return;
            case 13:
                Engine.initBuffers((short) 13, 2, 0, 1, this);
                // Two parallel four-entry tables: slot 0 holds Blob references and slot 1 holds
                // ints, starting as null and 0.
                this.slots[0] = new Blob[4];
                this.slots[1] = new int[4];
                return;
            case 15:
                Engine.initBuffers((short) 15, 0, 0, 0, this);
                return;
            case 16:
                Engine.initBuffers((short) 16, 1, 0, 3, this);
                // ints[1] starts at 65536 and ints[0] at 0. The Vector in slot 0 starts with
                // capacity 0 and grows 32 elements at a time.
                this.ints[1] = 65536;
                this.ints[0] = 0;
                Vector ptrs = new Vector(0, 32);
                this.slots[0] = ptrs;
                return;
            case 17:
                Engine.initBuffers((short) 17, 0, 0, 0, this);
                return;
            case 21:
                Engine.initBuffers((short) 21, 11, 5, 2, this);
                // Engine.initRoot runs first, and the next lines then use Engine.rootNode. The
                // seed stored there is the low 32 bits of the current time in milliseconds,
                // because the cast to int drops the upper bits.
                Engine.initRoot(this);
                int seed = (int) System.currentTimeMillis();
                Engine.rootNode.ints[0] = seed;
                // The game-state tree of kind 66 is built after the seed is stored. This node is
                // then passed to Game.addUnique together with the node in the game root's slot 6.
                Object gameState = new Blob(66);
                this.slots[10] = gameState;
                Game.addUnique(this, (Blob) Game.getGameRoot().slots[6]);
                Object character = null;
                short size = Game.getSize(GameLogic.getLanguageSetting());
                Blob gameRoot = Game.getGameRoot();
                // The overlay is a kind-165 node only when Game.getSize for the current language
                // setting returns 28, 29 or 31. For any other size, the game root's slot 9 becomes
                // null, replacing what was there.
                Blob overlay = (28 == size ? new Blob(165) : 29 == size ? new Blob(165) : 31 == size ? new Blob(165) : null);
                gameRoot.slots[9] = null;
                gameRoot.slots[9] = overlay;
                return;
            case 24:
                Engine.initBuffers((short) 24, 0, 0, 0, this);
                return;
            case 25:
                Engine.initBuffers((short) 25, 9, 5, 2, this);
                Engine.initRoot(this);
                return;
            case 26:
            case 71:
            case 75:
            case 181:
                // The one-int form of kinds 26, 71, 75 and 181 gives a code-75 record node, as the
                // value-and-kind constructor does. The three-int form keeps codes 26 and 181
                // apart.
                Engine.initBuffers((short) 75, 13, 0, 6, this);
                GameLogic.resetRecords(this);
                return;
            case 27:
            case 115:
            case 141:
                // Kinds 27, 115 and 141 give a four-slot code-27 node starting at index -1. The
                // source constructors give 115 and 141 their own codes.
                Engine.initBuffers((short) 27, 4, 1, 0, this);
                GameHelper.markDirty(this);
                this.index = (short) -1;
                return;
            case 28:
            case 126:
                // Kind 126 here gives a two-slot code-28 node, unlike the Blob[] constructor,
                // which gives code 126 with six slots and stores the array.
                Engine.initBuffers((short) 28, 2, 0, 0, this);
                GameHelper.markDirty(this);
                return;
            case 29:
                Engine.initBuffers((short) 29, 1, 0, 0, this);
                // Slot 0 gets a code-176 node, whose slot 1 holds a new String object.
                Object textHolder = new Blob(176);
                this.slots[0] = textHolder;
                return;
            case 32:
                Engine.initBuffers((short) 32, 1, 0, 4, this);
                this.slots[0] = null;
                // ints[2] and ints[3] are set to 1 and slot 0 to a three-int array before
                // GameHelper.resetHandOrWallet runs, so that call finds these values in place.
                this.ints[2] = 1;
                this.slots[0] = new int[3];
                this.ints[3] = 1;
                GameHelper.resetHandOrWallet(this);
                return;
            case 34:
                Engine.initBuffers((short) 34, 0, 0, 0, this);
                return;
            case 36:
                Engine.initBuffers((short) 36, 1, 0, 1, this);
                this.slots[0] = null;
                this.ints[0] = -1;
                // A stack of nine ints (ints[0] = top, -1 = empty); the values 8 down to 2,
                // skipping 3, are pushed in this order.
                this.slots[0] = new int[9];
                Engine.pushValue(8, this);
                Engine.pushValue(7, this);
                Engine.pushValue(6, this);
                Engine.pushValue(5, this);
                Engine.pushValue(4, this);
                Engine.pushValue(2, this);
                return;
            case 38:
                Engine.initBuffers((short) 38, 1, 0, 0, this);
                this.slots[0] = null;
                // flag starts at 31 and mode at 2. The five codes are copied one by one from a
                // local array into a fresh short[5] in slot 0.
                this.flag = (short) 31;
                this.mode = (short) 2;
                short[] arr = new short[5];
                arr[0] = (short) 7;
                arr[1] = (short) 28;
                arr[2] = (short) 29;
                arr[3] = (short) 31;
                arr[4] = (short) 38;
                this.slots[0] = new short[5];
                for (int n = 0; n < 5; n++) {
                    ((short[]) this.slots[0])[n] = arr[n];
                }
                return;
            case 39:
                Engine.initBuffers((short) 39, 4, 0, 2, this);
                GameHelper.markDirty(this);
                // count starts at 1 and ints[1] at 0, and slot 3 holds a ten-entry table of null
                // Blob references.
                this.slots[3] = null;
                this.ints[1] = 0;
                this.count = (short) 1;
                this.slots[3] = new Blob[10];
                return;
            case 41:
                Engine.initBuffers((short) 41, 1, 0, 2, this);
                this.slots[0] = null;
                // The one-int form leaves slot 0 null and puts 32 in ints[0]. In the three-int
                // form, ints[0] takes the second argument and slot 0 may hold an int array.
                this.ints[0] = 32;
                return;
            case 45:
                Engine.initBuffers((short) 45, 0, 0, 0, this);
                return;
            case 46:
                Engine.initBuffers((short) 46, 0, 0, 0, this);
                return;
            case 47:
                // Eight slots, three shorts and two ints. The node starts at index -1 with
                // shortValues[1] set to 1.
                Engine.initBuffers((short) 47, 8, 3, 2, this);
                GameHelper.markDirty(this);
                this.index = (short) -1;
                this.shortValues[1] = (short) 1;
                return;
            case 50:
                Engine.initBuffers((short) 50, 5, 0, 6, this);
                this.flag = (short) 0;
                return;
            case 51:
                Engine.initBuffers((short) 51, 2, 0, 1, this);
                Game.initIntArray(this);
                return;
            case 54:
                Engine.initBuffers((short) 54, 0, 0, 0, this);
                return;
            case 56:
                Engine.initBuffers((short) 56, 2, 0, 2, this);
                this.slots[1] = null;
                // ints[0] and ints[1] are fixed constants. Slot 0 is a code-78 node, whose
                // constructor copies the built name and calls Engine.openReader, so building kind
                // 56 already opens that reader. Slot 1 becomes a table of 77 null entries.
                this.ints[0] = 1671219;
                this.ints[1] = 2129985;
                Object emptyName = new Blob(76);
                // The library name is built by concatText from the string node and an empty tag-76
                // text.
                Object libNode = new Blob(GameHelper.concatText(Engine.stringToNode("gamelib"), (Blob) emptyName), 78);
                this.slots[0] = libNode;
                this.slots[1] = new Blob[77];
                return;
            case 58:
                Engine.initBuffers((short) 58, 1, 0, 4, this);
                this.slots[0] = null;
                this.ints[1] = 28;
                return;
            case 59:
            case 135:
            case 171:
                Engine.initBuffers((short) 59, 0, 0, 0, this);
                return;
            case 60:
                Engine.initBuffers((short) 60, 0, 0, 0, this);
                return;
            case 61:
                Engine.initBuffers((short) 61, 5, 0, 1, this);
                GameHelper.markDirty(this);
                // Only slot 4 is set after GameHelper.markDirty, to a one-int array.
                this.slots[4] = new int[1];
                return;
            case 62:
                Engine.initBuffers((short) 62, 3, 0, 0, this);
                GameHelper.markDirty(this);
                this.slots[2] = new short[3];
                return;
            case 63:
                Engine.initBuffers((short) 63, 0, 0, 0, this);
                return;
            case 65:
            case 69:
            case 73:
            case 98:
            case 107:
            case 160:
            case 175:
            case 183:
                // Eight kinds share code 65, with six slots and four ints, reset by
                // Engine.resetPlayer. The player constructor gives 73, 98 and 183 their own codes,
                // and the timed-screen constructor does the same for 69, 160 and 175.
                Engine.initBuffers((short) 65, 6, 0, 4, this);
                Engine.resetPlayer(this);
                return;
            case 66:
                // Builds the game-state tree. Thirteen child nodes first go into fixed slots by
                // kind, for example kind 36 in slot 0 and kind 38 in slot 9. Slot 2 later becomes
                // a 28-entry table, slot 1 a kind-112 node and slot 11 a kind-1 node.
                Engine.initBuffers((short) 66, 16, 0, 0, this);
                Object node38 = new Blob(38);
                this.slots[9] = node38;
                Object node80 = new Blob(80);
                this.slots[10] = node80;
                Object node142 = new Blob(142);
                this.slots[14] = node142;
                Object node147 = new Blob(147);
                this.slots[15] = node147;
                Object node56 = new Blob(56);
                this.slots[5] = node56;
                Object node153 = new Blob(153);
                this.slots[7] = node153;
                Object node148 = new Blob(148);
                this.slots[3] = node148;
                Object node36 = new Blob(36);
                this.slots[0] = node36;
                Object node94 = new Blob(94);
                this.slots[6] = node94;
                Object node67 = new Blob(67);
                this.slots[8] = node67;
                Object node161 = new Blob(161);
                this.slots[13] = node161;
                Object node172 = new Blob(172);
                this.slots[12] = node172;
                Object node143 = new Blob(143);
                this.slots[4] = node143;
                // Links the kind-143 node in slot 4 to its siblings: its slot 1 refers to the
                // kind-161 node and its slot 0 to the kind-172 node. Slots 12 and 13 therefore
                // have to be filled before these two stores.
                Object holder = (Blob) this.slots[4];
                Object holderChild = (Blob) this.slots[12];
                ((Blob) holder).slots[1] = (Blob) this.slots[13];
                ((Blob) holder).slots[0] = holderChild;
                this.slots[2] = new Blob[28];
                Object node112 = new Blob(112);
                this.slots[1] = node112;
                int[] columns = new int[4];
                columns[0] = 7;
                columns[1] = 8;
                columns[2] = 9;
                columns[3] = 10;
                // The kind-112 constructor left slot 1 null. It is replaced here by a four-int
                // array holding 7, 8, 9 and 10, with ints[2] set to 4 to match the array length.
                Object listNode = (Blob) this.slots[1];
                ((Blob) listNode).slots[1] = null;
                ((Blob) listNode).slots[1] = new int[4];
                ((Blob) listNode).ints[2] = 4;
                for (int n = 0; n < 4; n++) {
                    ((int[]) ((Blob) listNode).slots[1])[n] = columns[n];
                }
                int[] values0 = new int[4];
                values0[0] = 15;
                values0[1] = 14;
                values0[2] = 15;
                values0[3] = 16;
                Blob entry0 = new Blob(114);
                // Each table entry is a kind-114 or kind-58 node; both initialize the same way
                // apart from the code, with one slot, four ints and ints[1] = 28.
                // GameHelper.setData fills the entry from an id, four values, the length 4 and one
                // more small number. Only then is the entry stored at the index Game.getIndex
                // reports, so setData must run first. An index outside 0 to 27 throws
                // ArrayIndexOutOfBoundsException.
                GameHelper.setData(0, values0, 4, 2, entry0);
                ((Blob[]) this.slots[2])[Game.getIndex(entry0)] = entry0;
                int[] values22 = new int[4];
                values22[0] = 8;
                values22[1] = 9;
                values22[2] = 10;
                values22[3] = 13;
                Blob entry22 = new Blob(114);
                GameHelper.setData(22, values22, 4, 1, entry22);
                ((Blob[]) this.slots[2])[Game.getIndex(entry22)] = entry22;
                int[] values23 = new int[4];
                values23[0] = 8;
                values23[1] = 9;
                values23[2] = 10;
                values23[3] = 11;
                Blob entry23 = new Blob(114);
                GameHelper.setData(23, values23, 4, 1, entry23);
                ((Blob[]) this.slots[2])[Game.getIndex(entry23)] = entry23;
                int[] values24 = new int[4];
                values24[0] = 8;
                values24[1] = 9;
                values24[2] = 10;
                values24[3] = 12;
                Blob entry24 = new Blob(114);
                GameHelper.setData(24, values24, 4, 1, entry24);
                ((Blob[]) this.slots[2])[Game.getIndex(entry24)] = entry24;
                int[] values25 = new int[4];
                values25[0] = 8;
                values25[1] = 8;
                values25[2] = 8;
                values25[3] = 8;
                Blob entry25 = new Blob(114);
                GameHelper.setData(25, values25, 4, 4, entry25);
                ((Blob[]) this.slots[2])[Game.getIndex(entry25)] = entry25;
                int[] values26 = new int[4];
                values26[0] = 9;
                values26[1] = 9;
                values26[2] = 9;
                values26[3] = 9;
                Blob entry26 = new Blob(114);
                GameHelper.setData(26, values26, 4, 1, entry26);
                ((Blob[]) this.slots[2])[Game.getIndex(entry26)] = entry26;
                // Twelve entries are made in all, so at least sixteen of the 28 table positions
                // stay null.
                int[] values16 = new int[4];
                values16[0] = 14;
                values16[1] = 11;
                values16[2] = 8;
                values16[3] = 8;
                Blob entry16 = new Blob(58);
                GameHelper.setData(16, values16, 4, 1, entry16);
                ((Blob[]) this.slots[2])[Game.getIndex(entry16)] = entry16;
                int[] values17 = new int[4];
                values17[0] = 15;
                values17[1] = 15;
                values17[2] = 7;
                values17[3] = 7;
                Blob entry17 = new Blob(58);
                GameHelper.setData(17, values17, 4, 0, entry17);
                ((Blob[]) this.slots[2])[Game.getIndex(entry17)] = entry17;
                int[] values18 = new int[4];
                values18[0] = 10;
                values18[1] = 10;
                values18[2] = 10;
                values18[3] = 10;
                Blob entry18 = new Blob(114);
                GameHelper.setData(18, values18, 4, 3, entry18);
                ((Blob[]) this.slots[2])[Game.getIndex(entry18)] = entry18;
                int[] values19 = new int[4];
                values19[0] = 10;
                values19[1] = 10;
                values19[2] = 10;
                values19[3] = 11;
                Blob entry19 = new Blob(58);
                GameHelper.setData(19, values19, 4, 0, entry19);
                ((Blob[]) this.slots[2])[Game.getIndex(entry19)] = entry19;
                int[] values20 = new int[4];
                values20[0] = 10;
                values20[1] = 10;
                values20[2] = 10;
                values20[3] = 12;
                Blob entry20 = new Blob(58);
                GameHelper.setData(20, values20, 4, 3, entry20);
                ((Blob[]) this.slots[2])[Game.getIndex(entry20)] = entry20;
                int[] values21 = new int[4];
                values21[0] = 11;
                values21[1] = 11;
                values21[2] = 11;
                values21[3] = 11;
                Blob entry21 = new Blob(114);
                GameHelper.setData(21, values21, 4, 3, entry21);
                ((Blob[]) this.slots[2])[Game.getIndex(entry21)] = entry21;
                Object node1 = new Blob(1);
                // Slot 11 gets a kind-1 node only after the table is complete.
                this.slots[11] = node1;
                return;
            case 67:
                Engine.initBuffers((short) 67, 0, 0, 1, this);
                // No slots; ints[0] starts at 2.
                this.ints[0] = 2;
                return;
            case 70:
                Engine.initBuffers((short) 70, 1, 0, 1, this);
                this.slots[0] = null;
                this.slots[0] = new short[156];
                // The 156-entry short array and ints[0] = 156 are both in place before
                // GameHelper.shuffleDeck runs.
                this.ints[0] = 156;
                GameHelper.shuffleDeck(this);
                return;
            case 76:
                Engine.initBuffers((short) 76, 1, 0, 0, this);
                // An empty text: zero shorts are copied from a one-element array that holds 0.
                Game.setBuffer(new short[]{0}, 0, 0, this);
                return;
            case 77:
                Engine.initBuffers((short) 77, 0, 0, 0, this);
                return;
            case 80:
                Engine.initBuffers((short) 80, 2, 0, 0, this);
                Object node145 = new Blob(145);
                // Slot 1 gets a kind-145 node. flag is set to 1 only after slot 0 has been read
                // from the settings node.
                this.slots[1] = node145;
                // Slot 0 is the first sound channel of the settings node (tag 100), which
                // getSettings creates on first use.
                Object firstItem = ((Blob[]) Engine.getSettings().slots[1])[0];
                this.slots[0] = firstItem;
                this.flag = (short) 1;
                return;
            case 81:
                Engine.initBuffers((short) 81, 0, 0, 0, this);
                return;
            case 82:
                Engine.initBuffers((short) 82, 0, 0, 0, this);
                return;
            case 84:
            case 155:
                Engine.initBuffers((short) 155, 1, 0, 1, this);
                // Kinds 84 and 155 give code 155 with ints[0] = -1. The source constructors give
                // kind 84 a three-slot node through Game.createNode instead.
                this.ints[0] = -1;
                return;
            case 85:
                Engine.initBuffers((short) 85, 0, 0, 0, this);
                return;
            case 86:
                Engine.initBuffers((short) 86, 2, 0, 0, this);
                // limit starts at 255. Each kind-184 node holds one of these.
                this.limit = (short) 255;
                return;
            case 87:
                Engine.initBuffers((short) 87, 2, 0, 0, this);
                return;
            case 90:
                Engine.initBuffers((short) 90, 2, 0, 0, this);
                return;
            case 92:
            case 182:
                // Kinds 92 and 182 give an empty code-182 node. The linkAt constructors build code
                // 92 instead.
                Engine.initBuffers((short) 182, 0, 0, 0, this);
                return;
            case 94:
                Engine.initBuffers((short) 94, 1, 0, 1, this);
                // Slot 0 gets a kind-32 node, whose constructor already calls
                // GameHelper.resetHandOrWallet. flag and ints[0] start at 0.
                Object node32 = new Blob(32);
                this.slots[0] = node32;
                this.flag = (short) 0;
                this.ints[0] = 0;
                return;
            case 96:
                Engine.initBuffers((short) 96, 2, 0, 1, this);
                this.slots[0] = null;
                this.slots[1] = null;
                // Slot 0 gets an eight-entry table and slot 1 a four-entry table, both of null
                // Blob references.
                this.slots[0] = new Blob[8];
                this.slots[1] = new Blob[4];
                return;
            case 100:
                Engine.initBuffers((short) 100, 2, 0, 0, this);
                this.slots[1] = null;
                // mode starts at 255, and saved copies it after slot 0 gets a kind-13 node. The
                // node then stores itself in slot 3 of Engine.rootNode, so a null rootNode at this
                // point throws NullPointerException. Slot 1 ends as a one-entry array holding a
                // kind-184 node, which case 80 reads as element 0.
                this.mode = (short) 255;
                Object node13 = new Blob(13);
                this.slots[0] = node13;
                this.saved = this.mode;
                Engine.rootNode.slots[3] = this;
                Blob[] children = new Blob[1];
                for (int n = 0; n < 1; n++) {
                    children[n] = new Blob(184);
                }
                this.slots[1] = children;
                return;
            case 101:
                Engine.initBuffers((short) 101, 0, 0, 0, this);
                return;
            case 102:
                Engine.initBuffers((short) 102, 4, 0, 0, this);
                // Slot layout: 0 holds NULL, 1 static, 2 wapstatic and 3 wap. Each is a text node
                // copied from the output of Engine.stringToNode.
                Object staticName = new Blob(Engine.stringToNode("static"), 76);
                this.slots[1] = staticName;
                Object wapName = new Blob(Engine.stringToNode("wap"), 76);
                this.slots[3] = wapName;
                Object wapStaticName = new Blob(Engine.stringToNode("wapstatic"), 76);
                this.slots[2] = wapStaticName;
                new Blob(Engine.stringToNode(""), 76);
                Object nullName = new Blob(Engine.stringToNode("NULL"), 76);
                this.slots[0] = nullName;
                return;
            case 103:
                Engine.initBuffers((short) 103, 5, 1, 0, this);
                GameHelper.markDirty(this);
                // Kind 103 gets its own five-slot code with one short, starting at index -1.
                this.index = (short) -1;
                return;
            case 106:
                Engine.initBuffers((short) 106, 0, 0, 0, this);
                return;
            case 111:
                Engine.initBuffers((short) 111, 1, 0, 0, this);
                return;
            case 112:
                Engine.initBuffers((short) 112, 3, 0, 4, this);
                this.slots[1] = null;
                this.slots[2] = null;
                // The kind-2 node is stored in slot 0 first, and then Game.setOwner links it with
                // this node. Slot 2 becomes a 14-int array. Slot 1 stays null until a caller such
                // as case 66 fills it.
                Object ownerNode = new Blob(2);
                this.slots[0] = ownerNode;
                Game.setOwner(this, (Blob) this.slots[0]);
                this.slots[2] = new int[14];
                return;
            case 113:
                Engine.initBuffers((short) 113, 1, 0, 2, this);
                // ints[0] starts at 77 and mode at 31.
                this.ints[0] = 77;
                this.mode = (short) 31;
                return;
            case 114:
                Engine.initBuffers((short) 114, 1, 0, 4, this);
                this.slots[0] = null;
                // Same layout as kind 58: one empty slot, four ints and ints[1] = 28.
                this.ints[1] = 28;
                return;
            case 117:
                Engine.initBuffers((short) 117, 3, 0, 0, this);
                return;
            case 118:
            case 170:
                // The one-int form of 118 gives code 170 with twelve slots. The three-int form
                // gives code 118 with fourteen slots and ints[6] = 5000.
                Engine.initBuffers((short) 170, 12, 0, 6, this);
                GameLogic.resetRecords(this);
                return;
            case 119:
                Engine.initBuffers((short) 119, 0, 0, 0, this);
                return;
            case 120:
                Engine.initBuffers((short) 120, 6, 3, 1, this);
                GameHelper.markDirty(this);
                // pos starts at 0, slot 3 holds an empty text node, and shortValues[1] is 1.
                this.pos = (short) 0;
                Object labelText = new Blob(76);
                this.slots[3] = labelText;
                this.shortValues[1] = (short) 1;
                return;
            case 123:
                Engine.initBuffers((short) 123, 0, 0, 0, this);
                return;
            case 125:
                Engine.initBuffers((short) 125, 3, 0, 0, this);
                this.slots[0] = null;
                this.slots[1] = null;
                return;
            case 127:
                Engine.initBuffers((short) 127, 0, 0, 0, this);
                return;
            case 129:
                Engine.initBuffers((short) 129, 2, 0, 0, this);
                // Kinds 129, 133 and 150 each pass the node to GameHelper.initImage right after
                // sizing it.
                GameHelper.initImage(this);
                return;
            case 130:
                Engine.initBuffers((short) 130, 0, 0, 0, this);
                return;
            case 133:
                Engine.initBuffers((short) 133, 1, 0, 0, this);
                GameHelper.initImage(this);
                return;
            case 134:
                Engine.initBuffers((short) 134, 3, 0, 0, this);
                GameHelper.markDirty(this);
                return;
            case 139:
                Engine.initBuffers((short) 139, 1, 0, 0, this);
                this.slots[0] = null;
                // Slot 0 gets a seven-short array. Each kind-164 node holds two of these nodes.
                this.slots[0] = new short[7];
                return;
            case 140:
                Engine.initBuffers((short) 140, 3, 0, 1, this);
                Game.initIntArray(this);
                return;
            case 142:
                Engine.initBuffers((short) 142, 0, 0, 1, this);
                this.ints[0] = 0;
                return;
            case 143:
                Engine.initBuffers((short) 143, 2, 0, 0, this);
                return;
            case 144:
                Engine.initBuffers((short) 144, 0, 0, 0, this);
                return;
            case 145:
                Engine.initBuffers((short) 145, 2, 0, 0, this);
                return;
            case 147:
                Engine.initBuffers((short) 147, 5, 0, 8, this);
                // Slots 0 to 4 each get a three-int array, and ints[1] starts at -1. The other
                // seven ints are left as Engine.initBuffers set them.
                this.slots[1] = null;
                this.slots[0] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[2] = null;
                this.slots[1] = new int[3];
                this.slots[0] = new int[3];
                this.slots[3] = new int[3];
                this.slots[4] = new int[3];
                this.slots[2] = new int[3];
                this.ints[1] = -1;
                return;
            case 148:
                Engine.initBuffers((short) 148, 1, 0, 0, this);
                // Slot 0 holds two kind-57 entries built by the private constructor. Each name
                // joins a number text through concatText with the shared prefix text; new Blob(1,
                // 76) formats 1 and new Blob(2, 76) formats 2. Each entry gets its own
                // Game.createDefaultItems(this) call and the value 3.
                this.slots[0] = new Blob[2];
                Object blankText = new Blob(76);
                Object prefixText = new Blob(GameHelper.concatText(Engine.stringToNode("a"), (Blob) blankText), 76);
                ((Blob[]) this.slots[0])[0] = new Blob(GameHelper.concatText(new Blob(1, 76), (Blob) prefixText), Game.createDefaultItems(this), 3, 57);
                ((Blob[]) this.slots[0])[1] = new Blob(GameHelper.concatText(new Blob(2, 76), (Blob) prefixText), Game.createDefaultItems(this), 3, 57);
                return;
            case 149:
                Engine.initBuffers((short) 149, 2, 0, 0, this);
                return;
            case 150:
                Engine.initBuffers((short) 150, 2, 0, 0, this);
                GameHelper.initImage(this);
                return;
            case 153:
                Engine.initBuffers((short) 153, 1, 0, 0, this);
                return;
            case 159:
                Engine.initBuffers((short) 159, 1, 0, 3, this);
                this.slots[0] = null;
                this.slots[0] = new short[5];
                // slot 0, ints[1] = 10 and ints[2] = 0 are in place before
                // GameHelper.resetHandOrWallet runs, as in kind 32.
                this.ints[1] = 10;
                this.ints[2] = 0;
                GameHelper.resetHandOrWallet(this);
                return;
            case 161:
                Engine.initBuffers((short) 161, 6, 0, 0, this);
                Object ownedNode = new Blob(2);
                // Slot 4 gets a kind-2 node and slot 5 a kind-96 node. Game.setOwner runs only
                // after both are in place.
                this.slots[4] = ownedNode;
                Object node96 = new Blob(96);
                this.slots[5] = node96;
                Game.setOwner(this, (Blob) this.slots[4]);
                return;
            case 164:
                Engine.initBuffers((short) 164, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new Blob[2];
                // mode starts at 1, and slot 0 holds two kind-139 nodes, each with its own
                // seven-short array.
                this.mode = (short) 1;
                for (int n = 0; n < 2; n++) {
                    ((Blob[]) this.slots[0])[n] = new Blob(139);
                }
                return;
            case 165:
                Engine.initBuffers((short) 165, 0, 0, 0, this);
                return;
            case 166:
                Engine.initBuffers((short) 166, 0, 0, 0, this);
                return;
            case 168:
                Engine.initBuffers((short) 168, 0, 0, 0, this);
                return;
            case 169:
                Engine.initBuffers((short) 169, 5, 6, 0, this);
                GameHelper.markDirty(this);
                // Six shorts: index and shortValues[4] both start at -1.
                this.index = (short) -1;
                this.shortValues[4] = (short) -1;
                return;
            case 172:
                Engine.initBuffers((short) 172, 2, 0, 1, this);
                return;
            case 173:
                Engine.initBuffers((short) 173, 0, 0, 0, this);
                // Fills the game root's key remap table (not this node): keys 20 and 26 give
                // logical key 5, keys 22, 23 and 27 give logical key 6.
                Game.setCellValue(20, 5, Game.getGameRoot());
                Game.setCellValue(26, 5, Game.getGameRoot());
                Game.setCellValue(22, 6, Game.getGameRoot());
                Game.setCellValue(23, 6, Game.getGameRoot());
                Game.setCellValue(27, 6, Game.getGameRoot());
                return;
            case 176:
                Engine.initBuffers((short) 176, 3, 0, 0, this);
                // Slot 1 holds a new String object rather than a Blob. Slot 0 stays null, and slot
                // 2 is not set here.
                Object str = new String();
                this.slots[1] = str;
                this.slots[0] = null;
                return;
            case 177:
                Engine.initBuffers((short) 177, 8, 4, 4, this);
                GameHelper.markDirty(this);
                this.index = (short) -1;
                // shortValues[1] is written twice and ends at 0, because the later store wins.
                // shortValues[3] is 1, and ints[2] and ints[3] both start at -1.
                this.shortValues[1] = (short) 1;
                this.ints[2] = -1;
                this.ints[3] = -1;
                this.shortValues[3] = (short) 1;
                this.shortValues[1] = (short) 0;
                return;
            case 179:
                Engine.initBuffers((short) 179, 7, 0, 1, this);
                // Slot 6 holds a Vector that starts with capacity 0 and grows 32 elements at a
                // time.
                Vector t = new Vector(0, 32);
                this.slots[6] = t;
                return;
            case 184:
                Engine.initBuffers((short) 184, 1, 0, 0, this);
                // Each kind-184 node wraps one kind-86 node in slot 0, whose limit starts at 255.
                Object node86 = new Blob(86);
                this.slots[0] = node86;
                return;
            default:
                // Any unlisted kind, including a negative one, gives an empty code-185 node.
                Engine.initBuffers((short) 185, 0, 0, 0, this);
                return;
        }
    }

    /**
     * Four outcomes. Kinds 75, 26, 71 and 181 ignore value and give the code-75 record node. Kind
     * 151 gives a byte buffer of length value. Kind 76 gives the text that Game.formatInt writes
     * for value. Any other kind returns early with a bare code-136 node and also ignores value.
     */
    public Blob(int value, int kind) {
        if (kind == 75 || kind == 26 || kind == 71 || kind == 181) {
            Engine.initBuffers((short) 75, 13, 0, 6, this);
            GameLogic.resetRecords(this);
        } else if (kind != 76) {
            if (kind != 151) {
                Engine.initBuffers((short) 136, 13, 0, 7, this);
                Game.markDirty(this);
                return;
            }
            Engine.initBuffers((short) 151, 1, 0, 2, this);
            this.slots[0] = null;
            // ints[0] records the same length as the byte array. A negative value makes new
            // byte[value] throw NegativeArraySizeException.
            this.ints[0] = value;
            this.slots[0] = new byte[value];
        } else {
            Engine.initBuffers((short) 76, 1, 0, 0, this);
            // formatInt writes from the end of a 16-short buffer and returns the start index.
            // For example, 42 fills places 13 and 14 before the 0 at 15, so pos is 13 and the
            // length copied is 16 - 13 = 3, the terminator included.
            short[] arr = new short[16];
            int pos = Game.formatInt(arr, value);
            Game.setBuffer(arr, pos, 16 - pos, this);
        }
    }

    public Blob(int[] values, int kind) {
        // Kind 8 gives code 8 with seven slots, and any other kind gives code 105 with eight
        // slots. Both pass the values array to GameLogic.initBuffers.
        if (kind != 8) {
            Engine.initBuffers((short) 105, 8, 0, 3, this);
            GameLogic.initBuffers(values, this);
            return;
        }
        Engine.initBuffers((short) 8, 7, 0, 3, this);
        GameLogic.initBuffers(values, this);
    }

    /**
     * Six-int form with the fixed code 43. first and second go to ints[0] and ints[1], third to
     * ints[10], fourth to ints[7], fifth to ints[9] and sixth to ints[8], so argument order does
     * not follow index order.
     */
    public Blob(int first, int second, int third, int fourth, int fifth, int sixth) {
        Engine.initBuffers((short) 43, 13, 0, 11, this);
        Game.markDirty(this);
        this.ints[10] = third;
        this.ints[7] = fourth;
        this.ints[9] = fifth;
        this.ints[8] = sixth;
        this.ints[0] = first;
        this.ints[1] = second;
        this.ints[3] = this.ints[3] | 32;
    }

    /**
     * Code-122 node: third goes to ints[7], enabled becomes mode 1 or 0, and the bit value 2
     * rather than 32 is ORed into ints[3]. Slot 6 gets a kind-117 attachment, as in kinds 0, 93
     * and 152.
     */
    public Blob(int first, int second, int third, boolean enabled) {
        Engine.initBuffers((short) 122, 13, 0, 8, this);
        Game.markDirty(this);
        this.ints[7] = third;
        this.mode = (short) (enabled ? 1 : 0);
        this.ints[0] = first;
        this.ints[3] = this.ints[3] | 2;
        this.ints[1] = second;
        Object attachment = new Blob(117);
        this.slots[6] = attachment;
    }

    public Blob(int first, int second, int third, int kind) {
        if (kind != 175) {
            if (kind != 160) {
                if (kind != 69) {
                    Engine.initBuffers((short) 146, 13, 0, 7, this);
                    Game.markDirty(this);
                    this.ints[0] = first;
                    this.ints[1] = second;
                    return;
                }
                Engine.initBuffers((short) 69, 6, 0, 5, this);
                GameHelper.initTimedScreen(first, second, third, this);
                return;
            }
            Engine.initBuffers((short) 160, 6, 0, 5, this);
            GameHelper.initTimedScreen(first, second, third, this);
            return;
        }
        Engine.initBuffers((short) 175, 6, 0, 5, this);
        GameHelper.initTimedScreen(first, second, third, this);
    }

    /**
     * Chosen for a byte argument. The value widens to int with its sign, so (byte) -5 reaches
     * Game.formatInt as -5.
     */
    public Blob(byte value) {
        Engine.initBuffers((short) 76, 1, 0, 0, this);
        short[] arr = new short[16];
        int pos = Game.formatInt(arr, value);
        Game.setBuffer(arr, pos, 16 - pos, this);
    }

    /**
     * Code-115 node. After Engine.initBorderedBox, slots 4 and 5 get the arrays that
     * Engine.copyTriple returns for the two char arrays. The ints are stored crosswise: first in
     * ints[1] and second in ints[0].
     */
    public Blob(short[] firstChars, short[] secondChars, int first, int second) {
        Engine.initBuffers((short) 115, 6, 1, 2, this);
        GameHelper.markDirty(this);
        this.index = (short) -1;
        Engine.initBorderedBox(this);
        short[] firstCopy = Engine.copyTriple(firstChars);
        this.slots[4] = firstCopy;
        short[] secondCopy = Engine.copyTriple(secondChars);
        this.slots[5] = secondCopy;
        this.ints[1] = first;
        this.ints[0] = second;
    }

    /**
     * Eight-int form with code 71 and twelve ints. first and second go to ints[0] and ints[1], and
     * third through eighth land in ints 11, 8, 9, 10, 6 and 7. These stores follow
     * GameLogic.resetRecords, so they replace what the reset left.
     */
    public Blob(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth) {
        Engine.initBuffers((short) 71, 13, 0, 12, this);
        GameLogic.resetRecords(this);
        this.ints[11] = third;
        this.ints[8] = fourth;
        this.ints[9] = fifth;
        this.ints[6] = seventh;
        this.ints[10] = sixth;
        this.ints[7] = eighth;
        this.ints[0] = first;
        this.ints[3] = this.ints[3] | 32;
        this.ints[1] = second;
    }

    /**
     * Chosen for a short argument. It takes the same formatting path as the int and byte forms,
     * widened to int with its sign.
     */
    public Blob(short value) {
        Engine.initBuffers((short) 76, 1, 0, 0, this);
        short[] arr = new short[16];
        int pos = Game.formatInt(arr, value);
        Game.setBuffer(arr, pos, 16 - pos, this);
    }

    /**
     * Copies from index 0 for Engine.stringLength(chars) shorts, so only that many leading shorts
     * become the text.
     */
    public Blob(short[] chars) {
        Engine.initBuffers((short) 76, 1, 0, 0, this);
        Game.setBuffer(chars, 0, Engine.stringLength(chars), this);
    }

    /**
     * Menu form. Kinds 109, 37 and 157 keep their own code, and any other kind gives 116. Every
     * branch uses thirteen slots, seven ints and Game.initMenu with the same arguments.
     */
    public Blob(int first, int second, boolean enabled, int kind) {
        if (kind != 109) {
            if (kind != 37) {
                if (kind != 157) {
                    Engine.initBuffers((short) 116, 13, 0, 7, this);
                    Game.initMenu(first, second, enabled, this);
                    return;
                }
                Engine.initBuffers((short) 157, 13, 0, 7, this);
                Game.initMenu(first, second, enabled, this);
                return;
            }
            Engine.initBuffers((short) 37, 13, 0, 7, this);
            Game.initMenu(first, second, enabled, this);
            return;
        }
        Engine.initBuffers((short) 109, 13, 0, 7, this);
        Game.initMenu(first, second, enabled, this);
    }

    public Blob(Blob first, Blob second, int value, Blob text, short flagValue, short modeValue) {
        // Code-104 node: Game.initPair receives the two nodes and the value, slot 3 gets a fresh
        // text copy of text, and flag and mode take the two shorts directly.
        Engine.initBuffers((short) 104, 4, 0, 2, this);
        Game.initPair(first, second, value, this);
        Object copy = new Blob(text, 76);
        this.slots[3] = copy;
        this.flag = flagValue;
        this.mode = modeValue;
    }

    /**
     * Kind 156 builds a two-slot tokenizer through GameHelper.initTokenizer with false. Kinds 163,
     * 14, 124 and 49 keep their codes, and any other kind gives code 167 with seventeen slots.
     */
    public Blob(Blob first, Blob second, int kind) {
        if (kind != 156) {
            if (kind != 49) {
                if (kind != 124) {
                    if (kind != 14) {
                        if (kind != 163) {
                            Engine.initBuffers((short) 167, 17, 1, 2, this);
                            // Each form kind passes its own resource id to scheduleAction; keep
                            // each constant matched with its kind.
                            Game.scheduleAction(1572912, first, second, this);
                            return;
                        }
                        Engine.initBuffers((short) 163, 14, 1, 2, this);
                        Game.scheduleAction(1343529, first, second, this);
                        return;
                    }
                    Engine.initBuffers((short) 14, 15, 1, 2, this);
                    Game.scheduleAction(1441836, first, second, this);
                    return;
                }
                Engine.initBuffers((short) 124, 15, 1, 2, this);
                Game.scheduleAction(1409067, first, second, this);
                return;
            }
            Engine.initBuffers((short) 49, 15, 1, 2, this);
            Game.scheduleAction(1474605, first, second, this);
            return;
        }
        Engine.initBuffers((short) 156, 2, 0, 1, this);
        GameHelper.initTokenizer(first, second, false, this);
    }

    public Blob(Blob first, Blob second, Blob third, Blob fourth) {
        // Code-48 node with 26 slots. second goes to slot 5, first to slot 23, third to slot 17
        // and fourth to slot 16, all as references. Eleven other slots get fresh tables of null
        // entries: 8 for slot 10, 18 for slot 19, 4 for slots 21 and 22, and 5 for the rest.
        Engine.initBuffers((short) 48, 26, 1, 0, this);
        GameLogic.resetIndex(this);
        this.slots[5] = second;
        this.slots[11] = null;
        this.slots[12] = null;
        this.slots[18] = null;
        this.slots[19] = null;
        this.slots[21] = null;
        this.slots[22] = null;
        this.slots[25] = null;
        this.slots[14] = null;
        this.slots[13] = null;
        this.slots[15] = null;
        this.slots[23] = first;
        this.slots[17] = third;
        this.slots[16] = fourth;
        this.slots[10] = new Blob[8];
        this.slots[11] = new Blob[5];
        this.slots[12] = new Blob[5];
        this.slots[18] = new Blob[5];
        this.slots[19] = new Blob[18];
        this.slots[21] = new Blob[4];
        this.slots[22] = new Blob[4];
        this.slots[25] = new Blob[5];
        this.slots[14] = new Blob[5];
        this.slots[13] = new Blob[5];
        this.slots[15] = new Blob[5];
    }

    public Blob(Blob first, Blob second, int value, Blob third, Blob fourth) {
        // Code-52 node: after Game.initPair, slot 4 gets a text copy of third and slot 3 a text
        // copy of fourth, the reverse of parameter order.
        Engine.initBuffers((short) 52, 6, 0, 2, this);
        Game.initPair(first, second, value, this);
        Object thirdCopy = new Blob(third, 76);
        this.slots[4] = thirdCopy;
        Object fourthCopy = new Blob(fourth, 76);
        this.slots[3] = fourthCopy;
    }

    /**
     * Dispatches on kind over one source node. Kind 76 is the text-copy path that many other
     * constructors call as new Blob(text, 76). Unlisted kinds give a code-19 node that keeps
     * source in slot 5.
     */
    public Blob(Blob source, int kind) {
        if (kind != 135) {
            if (kind != 78) {
                if (kind != 84) {
                    if (kind != 42) {
                        if (kind != 174) {
                            if (kind != 108) {
                                if (kind != 23) {
                                    if (kind != 76) {
                                        Engine.initBuffers((short) 19, 10, 1, 0, this);
                                        GameLogic.resetIndex(this);
                                        this.slots[5] = source;
                                        return;
                                    }
                                    Engine.initBuffers((short) 76, 1, 0, 0, this);
                                    // source must already be a text node holding a short[] in slot
                                    // 0, or the cast throws ClassCastException. Only the first
                                    // Engine.stringLength of those shorts are copied.
                                    Game.setBuffer((short[]) source.slots[0], 0, Engine.stringLength((short[]) source.slots[0]), this);
                                    return;
                                }
                                // Kinds 23, 108, 174 and 42 share this start: source in slot 5,
                                // ints[1] = 0, ints[0] = -1, shortValues[2] = 1 and index -1. The
                                // other three branches then add their own children.
                                Engine.initBuffers((short) 23, 6, 3, 4, this);
                                GameHelper.markDirty(this);
                                this.index = (short) -1;
                                this.slots[5] = source;
                                this.ints[1] = 0;
                                this.ints[0] = -1;
                                this.shortValues[2] = (short) 1;
                                return;
                            }
                            Engine.initBuffers((short) 108, 10, 3, 7, this);
                            GameHelper.markDirty(this);
                            this.index = (short) -1;
                            this.slots[5] = source;
                            this.ints[1] = 0;
                            this.ints[0] = -1;
                            this.shortValues[2] = (short) 1;
                            this.slots[9] = null;
                            // Kind 108 puts 26 in ints[4] and children of kinds 164, 139 and 70 in
                            // slots 7, 6 and 8, plus a four-int array in slot 9.
                            // GameHelper.resetChoices runs only after all of these exist.
                            this.ints[4] = 26;
                            Object node164 = new Blob(164);
                            this.slots[7] = node164;
                            Object node139 = new Blob(139);
                            this.slots[6] = node139;
                            Object node70 = new Blob(70);
                            this.slots[8] = node70;
                            this.slots[9] = new int[4];
                            GameHelper.resetChoices(this);
                            return;
                        }
                        Engine.initBuffers((short) 174, 7, 4, 7, this);
                        GameHelper.markDirty(this);
                        this.index = (short) -1;
                        this.slots[5] = source;
                        this.ints[1] = 0;
                        this.ints[0] = -1;
                        this.shortValues[2] = (short) 1;
                        this.slots[6] = null;
                        // Kind 174 puts 5 in ints[4], 2 in ints[6] and a 30-int array in slot 6,
                        // which GameLogic.setGridValue then fills.
                        this.ints[4] = 5;
                        this.ints[6] = 2;
                        this.slots[6] = new int[30];
                        // On each of the three reels the visible cells 7, 8 and 9 start with the
                        // symbols 8, 9 and 7.
                        for (int row = 0; row < 3; row++) {
                            GameLogic.setGridValue(row, 7, 8, this);
                            GameLogic.setGridValue(row, 8, 9, this);
                            GameLogic.setGridValue(row, 9, 7, this);
                        }
                        return;
                    }
                    Engine.initBuffers((short) 42, 8, 4, 5, this);
                    GameHelper.markDirty(this);
                    this.index = (short) -1;
                    this.slots[5] = source;
                    this.ints[1] = 0;
                    this.ints[0] = -1;
                    this.shortValues[2] = (short) 1;
                    this.slots[7] = null;
                    // Kind 42 puts 1 in ints[4], a 52-short array in slot 7 and a kind-159 node in
                    // slot 6.
                    this.ints[4] = 1;
                    this.slots[7] = new short[52];
                    Object node159 = new Blob(159);
                    this.slots[6] = node159;
                    short[] codes = (short[]) this.slots[7];
                    // Fills all 52 codes. row runs from 0 to 3 and col from 0 to 12, stored at row
                    // * 13 + col, so each position is written once; for example, row 2 and col 5
                    // go to index 31. Each code starts from 0 and passes through
                    // GameHelper.withSuit with the row, Engine.withRank with the col and
                    // Game.withType with 0.
                    for (int row = 0; row < 4; row++) {
                        for (int col = 0; col < 13; col++) {
                            codes[(row * 13) + col] = Game.withType(Engine.withRank(GameHelper.withSuit((short) 0, row), col), 0);
                        }
                    }
                    return;
                }
                Engine.initBuffers((short) 84, 3, 0, 2, this);
                // Kind 84 from this constructor passes -1 to Game.createNode. The source, value
                // and kind constructor passes its own value instead.
                Game.createNode(source, -1, this);
                return;
            }
            Engine.initBuffers((short) 78, 3, 0, 1, this);
            // Kind 78 copies source into a text node in slot 1 and leaves slot 2 null. It then
            // calls Engine.openReader, so the reader is opened during construction.
            this.slots[2] = null;
            Object nameCopy = new Blob(source, 76);
            this.slots[1] = nameCopy;
            Engine.openReader(this);
            return;
        }
        Engine.initBuffers((short) 135, 3, 0, 5, this);
        // Kind 135 starts with a four-byte buffer in slot 0 and an empty text node in slot 1,
        // which Engine.setNameBuffer then sets from the combined name.
        this.slots[0] = new byte[4];
        Object text = new Blob(76);
        this.slots[1] = text;
        Blob textRef = (Blob) this.slots[1];
        // The name is formed by two concatText steps using char codes 47 and 46. The result sets
        // the code value of the tag-76 text in slot 1 before the stream check.
        Blob withSuffix = GameHelper.concatText(source, GameHelper.fromChar((short) 47));
        Blob combined = GameHelper.concatText(GameHelper.fromChar((short) 46), withSuffix);
        Engine.setNameBuffer(combined, textRef);
        // Engine.openResource(0, this) runs before slot 2 is read as an InputStream. If slot 2 is
        // still null, no header is read and the ints keep their initial values.
        Engine.openResource(0, this);
        if (((InputStream) this.slots[2]) != null) {
            // ints[1] and ints[4] hold 4096 while the two Engine.readInt calls run, and both are
            // replaced afterwards. ints[2] is advanced by 8 after the reads.
            this.ints[1] = 4096;
            this.ints[4] = this.ints[1];
            int count = Engine.readInt(this);
            int next = Engine.readInt(this);
            this.ints[2] = this.ints[2] + 8;
            // count becomes next when count is 0 or larger than next. For example, count 300 and
            // next 200 give 200, count 300 and next 500 keep 300, and count 0 with next 500 gives
            // 500. The result goes to ints[4] and ints[3], next goes to ints[1], and the reader is
            // then sought back to 0.
            if (count == 0 || next < count) {
                count = next;
            }
            this.ints[4] = count;
            this.ints[1] = next;
            this.ints[3] = count;
            GameHelper.seekReader(0, this);
        }
    }

    /**
     * Pair forms. Kinds 158, 83, 35 and the default code 180 all call Game.initPair. Kind 178
     * instead schedules an action, using value as the id.
     */
    public Blob(Blob first, Blob second, int value, int kind) {
        if (kind != 158) {
            if (kind != 178) {
                if (kind != 35) {
                    if (kind != 83) {
                        Engine.initBuffers((short) 180, 3, 0, 2, this);
                        Game.initPair(first, second, value, this);
                        return;
                    }
                    Engine.initBuffers((short) 83, 3, 0, 4, this);
                    Game.initPair(first, second, value, this);
                    // Engine.getCountSpan(second) is called twice, and its two results go to
                    // ints[2] and ints[3]. A bet is set on second only when the first result is 0.
                    int readValue = Engine.getCountSpan(second);
                    this.ints[2] = readValue;
                    int readValue2 = Engine.getCountSpan(second);
                    this.ints[3] = readValue2;
                    if (this.ints[2] == 0) {
                        // The bet is the smaller of Game.getMaxCount(second) and ints[3]. With a
                        // maximum of 50, a request of 20 gives 20 and a request of 80 gives 50.
                        int maxCount = Game.getMaxCount(second);
                        int requested = this.ints[3];
                        int smaller = maxCount;
                        if (requested < maxCount) {
                            smaller = requested;
                        }
                        GameLogic.setBet(smaller, second);
                        return;
                    }
                    return;
                }
                Engine.initBuffers((short) 35, 3, 0, 2, this);
                Game.initPair(first, second, value, this);
                return;
            }
            Engine.initBuffers((short) 178, 14, 1, 2, this);
            Game.scheduleAction(value, first, second, this);
            return;
        }
        Engine.initBuffers((short) 158, 3, 0, 3, this);
        Game.initPair(first, second, value, this);
        // Kind 158 stores GameLogic.getCount(second) in ints[2] after the pair is set.
        int count = GameLogic.getCount(second);
        this.ints[2] = count;
    }

    public Blob(Blob source, byte flagByte, int value) {
        // Code-171 node whose setup is left to GameHelper.openSaveStream, called with the source,
        // flag byte, value and true.
        Engine.initBuffers((short) 171, 3, 0, 4, this);
        GameHelper.openSaveStream(source, flagByte, value, true, this);
    }

    private Blob(Blob name, Blob[] items, int value, int kind) {
        // Code-57 entry built by case 148. Slot 1 gets a text copy of name, ints[0] gets value,
        // and slot 0 gets the items array itself rather than a copy.
        Engine.initBuffers((short) 57, 2, 0, 2, this);
        this.slots[0] = null;
        Object nameCopy = new Blob(name, 76);
        this.slots[1] = nameCopy;
        this.ints[0] = value;
        this.slots[0] = items;
    }

    public Blob(Blob first, int value, Blob second) {
        // Code-92 node linked by GameHelper.linkAt with both Blob arguments. The source, value and
        // kind form reaches the same call with null as the second node.
        Engine.initBuffers((short) 92, 4, 0, 2, this);
        GameHelper.linkAt(first, value, second, this);
    }

    /**
     * Kinds 74, 110 and the default code 6 differ only in the number 6, 7 or 5 passed to
     * GameLogic.initWithChild. Kinds 22 and 132 schedule a fixed action and keep third in slot 13.
     * Kind 128 builds a large node.
     */
    public Blob(Blob first, Blob second, Blob third, int kind) {
        if (kind != 74) {
            if (kind != 132) {
                if (kind != 22) {
                    if (kind != 110) {
                        if (kind != 128) {
                            Engine.initBuffers((short) 6, 4, 0, 2, this);
                            GameLogic.initWithChild(first, second, 5, third, this);
                            return;
                        }
                        // Kind 128 keeps second in slot 5, first in slot 13 and third in slot 12,
                        // and stores GameLogic.getCount(first) in ints[0]. It allocates tables of
                        // 8, 5, 9 and 9 Blob entries, plus nine short-array rows in slot 20 that
                        // all start null.
                        Engine.initBuffers((short) 128, 21, 1, 1, this);
                        GameLogic.resetIndex(this);
                        this.slots[5] = second;
                        this.slots[14] = null;
                        this.slots[18] = null;
                        this.slots[10] = null;
                        this.slots[11] = null;
                        this.slots[20] = null;
                        this.slots[13] = first;
                        this.slots[14] = new Blob[8];
                        this.slots[12] = third;
                        this.slots[18] = new Blob[5];
                        this.ints[0] = GameLogic.getCount(first);
                        this.slots[10] = new Blob[9];
                        this.slots[11] = new Blob[9];
                        this.slots[20] = new short[9][];
                        return;
                    }
                    Engine.initBuffers((short) 110, 4, 0, 2, this);
                    GameLogic.initWithChild(first, second, 7, third, this);
                    return;
                }
                Engine.initBuffers((short) 22, 17, 1, 2, this);
                Game.scheduleAction(1540143, first, second, this);
                this.slots[13] = third;
                return;
            }
            Engine.initBuffers((short) 132, 19, 1, 2, this);
            Game.scheduleAction(1376298, first, second, this);
            this.slots[17] = null;
            this.slots[18] = null;
            this.slots[13] = third;
            // Kind 132 also gives slots 17 and 18 nine-int arrays that start at 0.
            this.slots[17] = new int[9];
            this.slots[18] = new int[9];
            return;
        }
        Engine.initBuffers((short) 74, 4, 0, 2, this);
        GameLogic.initWithChild(first, second, 6, third, this);
    }

    public Blob(Blob[] items) {
        // Code-126 node: count starts at 0, and slot 2 holds the given array itself.
        Engine.initBuffers((short) 126, 6, 0, 1, this);
        GameHelper.markDirty(this);
        this.count = (short) 0;
        this.slots[2] = items;
    }

    /**
     * Player forms. Kinds 183, 98 and 73 keep their codes, others get code 107, and all of them
     * call Engine.initPlayer with the same arguments. Afterwards, 73 adds a twelve-entry table in
     * slot 13 and 183 a three-entry table in slot 11, replacing anything initPlayer put there.
     */
    public Blob(int first, int second, Blob parent, int kind) {
        if (kind != 183) {
            if (kind != 98) {
                if (kind != 73) {
                    Engine.initBuffers((short) 107, 12, 0, 5, this);
                    Engine.initPlayer(first, second, parent, this);
                    return;
                }
                Engine.initBuffers((short) 73, 14, 0, 5, this);
                Engine.initPlayer(first, second, parent, this);
                this.slots[13] = null;
                this.slots[13] = new Blob[12];
                return;
            }
            Engine.initBuffers((short) 98, 10, 0, 5, this);
            Engine.initPlayer(first, second, parent, this);
            return;
        }
        Engine.initBuffers((short) 183, 12, 0, 5, this);
        Engine.initPlayer(first, second, parent, this);
        this.slots[11] = null;
        this.slots[11] = new Blob[3];
    }

    public Blob(Blob first, Blob second, Blob third, Blob fourth, Blob fifth, Blob sixth, Blob seventh, int kind) {
        // Code-88 node: text copies of first, fifth and third go to slots 2, 3 and 4, while sixth
        // and seventh are kept as references in slots 0 and 1.
        Engine.initBuffers((short) 88, 5, 0, 0, this);
        Object firstCopy = new Blob(first, 76);
        this.slots[2] = firstCopy;
        new Blob(second, 76);
        Object fifthCopy = new Blob(fifth, 76);
        this.slots[3] = fifthCopy;
        new Blob(fourth, 76);
        Object thirdCopy = new Blob(third, 76);
        this.slots[4] = thirdCopy;
        this.slots[0] = sixth;
        this.slots[1] = seventh;
    }

    public Blob(Blob first, Blob second, Blob third, Blob fourth, Blob fifth) {
        // Code-12 node with 27 slots. second goes to slot 5, first to slot 11, and third, fourth
        // and fifth to slots 15, 16 and 17. The rest get fresh tables, including 39 ints in slot
        // 24 and four null short-array rows in each of slots 25 and 26.
        Engine.initBuffers((short) 12, 27, 1, 0, this);
        GameLogic.resetIndex(this);
        this.slots[5] = second;
        this.slots[19] = null;
        this.slots[12] = null;
        this.slots[23] = null;
        this.slots[20] = null;
        this.slots[18] = null;
        this.slots[26] = null;
        this.slots[21] = null;
        this.slots[13] = null;
        this.slots[25] = null;
        this.slots[14] = null;
        this.slots[24] = null;
        this.slots[11] = first;
        this.slots[15] = third;
        this.slots[16] = fourth;
        this.slots[17] = fifth;
        this.slots[19] = new Blob[2];
        this.slots[10] = new Blob[8];
        this.slots[12] = new Blob[21];
        this.slots[23] = new Blob[3];
        this.slots[20] = new Blob[3];
        this.slots[18] = new Blob[3];
        this.slots[26] = new short[4][];
        this.slots[21] = new Blob[13];
        this.slots[13] = new Blob[4];
        this.slots[25] = new short[4][];
        this.slots[14] = new Blob[4];
        this.slots[24] = new int[39];
    }

    /**
     * Kind 141 builds a code-141 node. Any other kind builds a text node from source's buffer,
     * copying second shorts starting at index first; for example, first 2 and second 3 take
     * indexes 2, 3 and 4.
     */
    public Blob(Blob source, int first, int second, int kind) {
        if (kind != 141) {
            Engine.initBuffers((short) 76, 1, 0, 0, this);
            Game.setBuffer((short[]) source.slots[0], first, second, this);
            return;
        }
        Engine.initBuffers((short) 141, 6, 3, 7, this);
        GameHelper.markDirty(this);
        this.index = (short) -1;
        this.slots[4] = null;
        this.ints[6] = first;
        this.ints[2] = 0;
        this.slots[5] = source;
        this.slots[4] = new Blob[2];
        // ints[4] takes the short that Engine.getExtent returns for source's slot 1, which must
        // hold a Blob. ints[6] and ints[1] keep first and second, and ints[0] and ints[2] start at
        // 0.
        short offsetY = Engine.getExtent((Blob) source.slots[1]);
        this.ints[4] = offsetY;
        this.ints[1] = second;
        this.ints[0] = 0;
    }

    /**
     * Kind 84 gives Game.createNode the caller's value. Any other kind gives a code-92 node linked
     * with a null second node.
     */
    public Blob(Blob source, int value, int kind) {
        if (kind != 84) {
            Engine.initBuffers((short) 92, 4, 0, 2, this);
            GameHelper.linkAt(source, value, null, this);
            return;
        }
        Engine.initBuffers((short) 84, 3, 0, 2, this);
        Game.createNode(source, value, this);
    }
}
