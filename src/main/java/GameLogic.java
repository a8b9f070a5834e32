/*
 * Static game logic over Blob nodes, where a node's tag picks its kind and its slots, ints,
 * shortValues and short fields hold its data by position. The large switches (dispatchEvent,
 * handleKey, handleInput, releaseResources, loadFromStream, initNode) pick work by tag, and many
 * cases pass what they do not take to a wrapped node, often slots[4], slots[5], slots[6] or
 * slots[0]. Save entries go out through writeSaveData and come back through readSaveData in the
 * same field order, so the two must change together. Shared nodes such as the menu, language
 * setting and sound node are reached through Game.getGameRoot().slots[10]. Smaller helpers cover a
 * three-rectangle dirty-area merger, a cached sorted-key lookup, PNG assembly from compact stream
 * data, 64-bit event packing and RecordStore access.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static and the class has no fields, so all state lives in the Blob nodes passed
 * in and in Engine and Game statics.
 */
public final class GameLogic
{
	/**
	 * The grid in slots[6] is flat, ten entries per row, so i=2, j=3 writes index 23; a j of 10 or
	 * more lands in the next row.
	 */
	public static void setGridValue( int i, int j, int k, Blob blob ) { ( (int[])blob.slots[6] )[i * 10 + j] = k; }

	/**
	 * The shared root node keeps its per-game nodes in slots[10]; the active menu is slot 7 of
	 * that node.
	 */
	public static Blob getActiveMenu() { return (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[7]; }

	/**
	 * The same root node keeps the language setting in slot 9; handleKey, readSaveData and
	 * writeSaveData all use it.
	 */
	public static Blob getLanguageSetting() { return (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[9]; }

	public static void prepareBoard( Blob blob )
	{
		GameHelper.setupSubViews( blob );
		// Element -1 of the node list in slots[2] is taken and cached in slots[12].
		Blob blob1 = (Blob)Engine.takeNextElement( -1, (Blob)blob.slots[2] );
		blob.slots[12] = blob1;
	}

	/**
	 * Reads back what setGridValue stored, using the same i*10+j index.
	 */
	public static int getGridValue( int i, int j, Blob blob ) { return ( (int[])blob.slots[6] )[i * 10 + j]; }

	public static void clearItems( Blob blob )
	{
		// Only the first ints[0] entries of the slots[0] array are in use, so later entries keep
		// their flags.
		for ( int j = 0; j < blob.ints[0]; j++ )
			GameHelper.setFlagIfChanged( false, ( (Blob[])blob.slots[0] )[j] );
	}

	private static void spawnSubview( Blob blob )
	{
		// Only one sub view lives in slots[8]: the previous one is released before the new one
		// replaces it.
		if ( blob.slots[8] != null )
			releaseResources( (Blob)blob.slots[8] );
		// The new view gets this screen as parent and its game model (slots[6]) as data, and
		// Game.attachChildByTag puts it into the tree.
		Blob blob1 = new Blob( blob, (Blob)blob.slots[6], 0, 35 );
		blob.slots[8] = blob1;
		Game.attachChildByTag( blob1 );
	}

	/**
	 * Tag 159 keeps its count in ints[0] and every other tag in ints[3], the same split
	 * getMultiplier uses.
	 */
	public static int getItemCount( Blob blob ) { return blob.tag != 159 ? blob.ints[3] : blob.ints[0]; }

	/**
	 * Formats the absolute amount and then adds the sign character, '-' (45) or '+' (43), passing
	 * 1 as the insert position; for example -250 formats 250 and gets '-', while 0 gets no sign.
	 */
	public static Blob formatSignedMoney( int i )
	{
		// The sign is taken before negation so the sign character still knows the amount was
		// negative.
		boolean flag = i < 0;
		if ( flag )
			i = -i;
		Blob blob = Game.formatMoney( i );
		if ( i != 0 )
			GameHelper.insertShort( 1, (short)( flag ? 45 : 43 ), blob );
		return blob;
	}

	/**
	 * Returns the second byte of the byte array that slots[1].slots[0] holds, sign-extended to
	 * int.
	 */
	public static int readHeaderByte( Blob blob ) { return ( (byte[])( (Blob)blob.slots[1] ).slots[0] )[1]; }

	/**
	 * Children form a singly linked chain: the parent's slots[3] is the first child and each
	 * child's slots[0] is the next; only children whose flag is nonzero are painted.
	 */
	public static void paintChildren( Blob blob, Blob blob1 )
	{
		for ( Blob blob2 = (Blob)blob1.slots[3]; blob2 != null; blob2 = (Blob)blob2.slots[0] )
			if ( isSelected( blob2 ) )
				Game.paintNode( blob, blob2 );
	}

	/**
	 * Walks the same chain as paintChildren and returns the child just before blob; null when blob
	 * is first, and the last child when blob is not in the chain.
	 */
	public static Blob findPreviousSibling( Blob blob, Blob blob1 )
	{
		Blob blob2 = null;
		Blob blob3;
		for ( blob3 = (Blob)blob1.slots[3]; blob3 != null && blob != blob3; blob3 = (Blob)blob3.slots[0] )
			blob2 = blob3;

		return blob2;
	}

	/**
	 * Re-encodes entry i of the short array in slots[0] as type 3 through Game.withType, keeping
	 * the other bits to that call.
	 */
	public static void packSlot( int i, Blob blob ) { ( (short[])blob.slots[0] )[i] = Game.withType( getSlotValue( i, blob ), 3 ); }

	/**
	 * extra and mode hold width and height (canPlaceAt and setBoundsPositioned read them so);
	 * invalidating before and after makes both the old and the new area get redrawn.
	 */
	public static void setSize( short word0, short word1, Blob blob )
	{
		GameHelper.invalidate( blob );
		blob.extra = word0;
		blob.mode = word1;
		GameHelper.updateOnCondition( blob );
		GameHelper.invalidate( blob );
	}

	/**
	 * A nonzero i turns the node on through updateBoth and is also stored as the code of the node
	 * in slots[0].
	 */
	public static void setFlagAndPropagate( int i, Blob blob ) { GameHelper.updateBoth( i != 0, blob ); setCode( (short)i, (Blob)blob.slots[0] ); }

	/**
	 * Only the first i entries are looked at and null ones are skipped; each released entry is
	 * nulled, so a second call does nothing.
	 */
	public static void releaseArray( Blob[] ablob, int i, Blob blob )
	{
		for ( int j = 0; j < i; j++ )
			if ( ablob[j] != null )
			{
				Game.releaseChildNode( ablob[j], Engine.getPackageLibrary() );
				ablob[j] = null;
			}

	}

	/**
	 * Example: setBit(3, 0x01) gives 0x09; bits above 7 are lost in the byte cast.
	 */
	public static byte setBit( int i, byte byte0 ) { return (byte)( byte0 | 1 << i ); }

	/**
	 * Flips bit i, so calling it twice with the same i restores the byte.
	 */
	public static byte toggleBits( int i, byte byte0 ) { return (byte)( byte0 ^ 1 << i ); }

	/**
	 * A failing close is printed and ignored, and slots[2] is cleared either way, so the stream is
	 * never closed twice through this node.
	 */
	public static void closeStream( Blob blob )
	{
		try
		{
			( (InputStream)blob.slots[2] ).close();
		}
		catch ( Exception _ex )
		{
			_ex.printStackTrace();
		}
		blob.slots[2] = null;
	}

	/**
	 * Only tag 58 can report true; any other tag gives false whatever its flag.
	 */
	public static boolean isActiveFlagged( Blob blob ) { return blob.tag == 58 ? blob.flag != 0 : false; }

	/**
	 * Only the first five entries are searched; the first match wins for duplicates and -1 means
	 * absent.
	 */
	public static int indexOfShort( short word0, Blob blob )
	{
		for ( int j = 0; j < 5; j++ )
			if ( word0 == ( (short[])blob.slots[0] )[j] )
				return j;

		return -1;
	}

	/**
	 * Only the low byte of pos is compared, and the node is invalidated only when that byte
	 * changes.
	 */
	public static void setLevelByte( byte byte0, Blob blob )
	{
		if ( (byte)blob.pos != byte0 )
		{
			blob.pos = byte0;
			GameHelper.invalidate( blob );
		}
	}

	/**
	 * Keeps the bet between 1 and Game.getMaxCount: a value of 0 becomes 1, and 500 with a maximum
	 * of 200 becomes 200; the maximum is not queried when the value is below 1.
	 */
	public static void clampToRange( Blob blob )
	{
		int j = Engine.getMaxBet( blob );
		if ( j < 1 )
			setBet( 1, blob );
		else
		{
			int k = Game.getMaxCount( blob );
			if ( j > k )
				setBet( k, blob );
		}
	}

	/**
	 * slots[12] holds 21 entries, the same count releaseResources walks for tag 12.
	 */
	public static void setAllSlotsEnabled( boolean flag, Blob blob ) { for ( int j = 0; j < 21; j++ ) Game.setActive( flag, ( (Blob[])blob.slots[12] )[j] ); }

	/**
	 * Decrements counters[1] when called on the midlet's thread and counters[0] on any other
	 * thread.
	 */
	public static void decrementThreadCounter() { Engine.counters[Thread.currentThread() == Engine.midlet.thread ? 1 : 0]--; }

	/**
	 * Routes event i with argument j from source blob to target blob1 by the target's tag and
	 * returns true when it was taken; pass-through tags forward to slots[4], so an event runs down
	 * that chain until some tag takes it or the default returns false.
	 */
	public static boolean dispatchEvent( Blob blob, int i, int j, Blob blob1 )
	{
		switch ( blob1.tag )
		{
		case 0:
		{
			// The base handler always runs first and its result is what this case returns; the
			// list rebuild below only adds side effects.
			boolean flag = GameHelper.handleBaseEvent( blob, i, j, blob1 );
			// The rebuild runs only for event -127 with j 1 coming from the item at the list's
			// current index (slots[12].ints[2], -1 when nothing is selected).
			if ( i == -127 && j == 1 )
			{
				int i1 = ( (Blob)blob1.slots[12] ).ints[2];
				if ( i1 != -1 && blob == GameHelper.getItemAt( i1, (Blob)blob1.slots[12] ) )
				{
					// Entry i1 of slots[13] provides two texts, slots[4] and slots[3], which go
					// into elements 9 and 10 of the node list in slots[2].
					Blob blob3 = ( (Blob[])blob1.slots[13] )[i1];
					Blob blob9 = (Blob)blob1.slots[2];
					Blob blob10 = (Blob)Engine.takeNextElement( 9, blob9 );
					GameHelper.setText( new Blob( (Blob)blob3.slots[4], 76 ), blob10 );
					Blob blob11 = (Blob)Engine.takeNextElement( 10, blob9 );
					GameHelper.setText( new Blob( (Blob)blob3.slots[3], 76 ), blob11 );
					Blob blob12 = (Blob)blob1.slots[14];
					// shortValues[1] of a label holds its line count, so the list moves below the
					// text: with a three-line text it sits at y = 60 + 2*16 = 92.
					Engine.setPosition( (short)0, (short)( 60 + ( blob10.shortValues[1] - 1 ) * 16 ), blob12 );
					Blob blob13 = (Blob)Engine.takeNextElement( 6, blob9 );
					Blob blob14 = (Blob)Engine.takeNextElement( 7, blob9 );
					Blob blob15 = Engine.getMoreGamesOffer();
					// Each of the two entries that is currently flagged removes the list's first
					// item, so the list is emptied of them before they are reinserted below as
					// needed.
					if ( isSelected( blob13 ) )
						Engine.removeAt( blob12, 0 );
					if ( isSelected( blob14 ) )
						Engine.removeAt( blob12, 0 );
					Blob blob16 = (Blob)blob3.slots[2];
					int k = 0;
					// Entry 6 gets code -30 only when the offer node reports a nonzero ints[2], is
					// loaded and contains the product named by the URL's property; otherwise its
					// code is 0.
					if ( blob15.ints[2] != 0 && Engine.isLoaded( blob15 ) && Engine.containsProduct( Game.loadAppProperty( GameHelper.getUrl( blob16 ) ), blob15 ) )
					{
						GameHelper.releaseMemory();
						k = -30;
					}
					// The code is stored even when it is 0, but the entry is inserted only when
					// the code is nonzero; i2 records that so the second entry goes after it.
					setCode( (short)k, blob13 );
					int i2 = 0;
					if ( k != 0 )
					{
						i2 = 1;
						Game.insertChild( blob12, blob13, 0 );
					}
					Blob blob17 = (Blob)blob3.slots[2];
					int l = 0;
					// Entry 7's code is -31 when its product is found, 0 when ints[2] is 2, -24
					// otherwise, and stays 0 when ints[2] is 0.
					if ( blob15.ints[2] != 0 )
					{
						if ( Engine.isLoaded( blob15 ) && Engine.containsProduct( Game.loadAppProperty( GameHelper.getUrlSuffix( blob17 ) ), blob15 ) )
						{
							GameHelper.releaseMemory();
							l = -31;
						}
						else
						if ( blob15.ints[2] == 2 )
							l = 0;
						else
							l = -24;
					}
					setCode( (short)l, blob14 );
					if ( l != 0 )
						Game.insertChild( blob12, blob14, i2 );
					Blob blob20 = ( (Blob[])blob1.slots[3] )[0];
					// ints[1] is the item count: with items, the first is selected and flagged on,
					// the second flagged off, and element 8 is aligned to the first item and shown
					// only while the top item is selected.
					if ( blob12.ints[1] > 0 )
					{
						selectListItem( 0, false, blob12 );
						setFlags( true, false, GameHelper.getItemAt( 0, blob12 ) );
						if ( blob12.ints[1] > 1 )
							setFlags( false, false, GameHelper.getItemAt( 1, blob12 ) );
						Game.finalizeLayout( blob12 );
						Blob blob21 = (Blob)Engine.takeNextElement( 8, blob9 );
						Game.alignTo( ( (Blob[])blob12.slots[4] )[0], blob21 );
						Game.setActive( Engine.isTopItemSelected( blob12 ), blob21 );
						GameHelper.updateBoth( true, blob20 );
					} else
					{
						// With no items, element 8 is hidden and the first node of slots[3] is
						// turned off.
						Game.setActive( false, (Blob)Engine.takeNextElement( 8, blob9 ) );
						GameHelper.updateBoth( false, blob20 );
					}
				}
			}
			return flag;
		}

		// These tags take nothing themselves and hand the event to the node they wrap in slots[4].
		case 2:
		case 10:
		case 23:
		case 42:
		case 108:
		case 174:
			return dispatchEvent( blob, i, j, (Blob)blob1.slots[4] );

		case 4:
		case 14:
		case 49:
		case 124:
		{
			boolean flag1 = false;
			// Closes on event 1 whose j equals the wrapped node's ints[1], and only while the
			// counter is 3; otherwise the form handler decides.
			if ( Game.getCounterValue( blob1 ) == 3 && i == 1 && j == ( (Blob)blob1.slots[4] ).ints[1] + 0 )
			{
				Game.dispatchClose( blob1 );
				flag1 = true;
			}
			if ( !flag1 && !GameHelper.handleFormEvent( blob, i, j, blob1 ) )
				return false;
			else
				return true;
		}

		// Event 1 drives a chain of steps by j: step 4 starts the win animations and schedules
		// step 5, step 5 schedules step 10, and step 10 finishes the round.
		case 12:
		{
			boolean flag3 = true;
			switch ( i )
			{
			case 1:
				switch ( j )
				{
				case 1:
					updateMenuCommands( blob1 );
					break;

				case 2:
					Game.setupAnimation( blob1 );
					break;

				// Three conditions come from the model in slots[11]: a side win, items in hand 0,
				// and more than one hand with items in hand 1.
				case 4:
				{
					Blob blob5 = (Blob)blob1.slots[11];
					boolean flag12 = Game.hasSideWin( blob5 );
					boolean flag13 = Engine.hasItems( 0, blob5 );
					boolean flag14 = getChildCount( (Blob)blob5.slots[7] ) > 1 && Engine.hasItems( 1, blob5 );
					if ( flag12 )
					{
						GameHelper.setSlotAmount( 3, 1, ( (Blob)blob1.slots[11] ).ints[5], blob1 );
						GameHelper.startSlotAnimation( 3, 4, 6, 600, blob1 );
					}
					if ( flag13 )
					{
						// The shown amount is the payout computeIndex gives for hand 0 minus what
						// cell 0 already holds, so only the difference is added.
						GameHelper.setSlotAmount( 1, 1, computeIndex( 0, false, (Blob)blob1.slots[11] ) - ( (Blob[])blob1.slots[13] )[0].ints[0], blob1 );
						GameHelper.startSlotAnimation( 1, 2, 7, 600, blob1 );
					}
					if ( flag14 )
					{
						GameHelper.setSlotAmount( 3, 1, computeIndex( 1, false, (Blob)blob1.slots[11] ) - ( (Blob[])blob1.slots[13] )[2].ints[0], blob1 );
						GameHelper.startSlotAnimation( 3, 3, 8, 600, blob1 );
					}
					// The next step is scheduled with delay 1200 when any animation started and
					// with 0 when none did.
					int k1 = 0;
					if ( flag12 || flag13 || flag14 )
						k1 = 1200;
					Engine.scheduleStep( 5, k1, blob1 );
					break;
				}

				case 5:
				{
					// Cells 0 and 2 animate only when their count, ints[1], is at least 2.
					boolean flag8 = ( (Blob[])blob1.slots[13] )[0].ints[1] >= 2;
					boolean flag9 = ( (Blob[])blob1.slots[13] )[2].ints[1] >= 2;
					if ( flag8 )
						GameHelper.startSlotAnimation( 0, 0, 9, 600, blob1 );
					if ( flag9 )
						GameHelper.startSlotAnimation( 2, 0, 9, 600, blob1 );
					int j1 = 0;
					if ( flag8 || flag9 )
						j1 = 1200;
					Engine.scheduleStep( 10, j1, blob1 );
					break;
				}

				// Step 7 folds cell 1 into cell 0; steps 6 and 8 fold cell 3 into cell 2 (see
				// setCellPair).
				case 7:
					setCellPair( 0, 1, blob1 );
					break;

				case 6:
				case 8:
					setCellPair( 2, 3, blob1 );
					break;

				case 9:
					Game.finishRound( blob1 );
					break;

				// Step 10 finishes the round but leaves flag3 false, so the event also goes on to
				// slots[4].
				case 10:
					Game.finishRound( blob1 );
					flag3 = false;
					break;

				// Unknown steps and all events other than 1 count as not handled and fall through
				// to the wrapped node.
				default:
					flag3 = false;
					break;
				}
				break;

			default:
				flag3 = false;
				break;
			}
			if ( !flag3 && !dispatchEvent( blob, i, j, (Blob)blob1.slots[4] ) )
				return false;
			else
				return true;
		}

		case 19:
		case 128:
			return dispatchEvent( blob, i, j, (Blob)blob1.slots[4] );

		// Only event -109 is taken here, and it shuts the node down.
		case 21:
		{
			boolean flag4 = false;
			if ( i == -109 )
			{
				Game.shutdown( blob1 );
				flag4 = true;
			}
			return flag4;
		}

		case 22:
		case 95:
		case 132:
		case 163:
		case 167:
		case 178:
			return GameHelper.handleFormEvent( blob, i, j, blob1 );

		case 26:
		case 37:
		case 71:
		case 75:
		case 109:
		case 116:
		case 122:
		case 136:
		case 152:
		case 157:
		case 181:
			return GameHelper.handleBaseEvent( blob, i, j, blob1 );

		// On a selection from the current list item, the detail list in slots[13] is cleared and
		// refilled with up to nine rows whose texts come from slots[14] and slots[15] at
		// Engine.computeIndex(item, row); rows with no text are skipped.
		case 30:
		{
			boolean flag5 = false;
			if ( i == -127 && j == 1 )
			{
				int l1 = ( (Blob)blob1.slots[12] ).ints[2];
				if ( l1 != -1 && blob == GameHelper.getItemAt( l1, (Blob)blob1.slots[12] ) )
				{
					Game.clearSelection( (Blob)blob1.slots[13] );
					Blob ablob[] = (Blob[])blob1.slots[14];
					Blob ablob1[] = (Blob[])blob1.slots[15];
					for ( int i2 = 0; i2 < 9; i2++ )
						if ( ablob[Engine.computeIndex( l1, i2, blob1 )] != null )
						{
							Blob blob27 = ( (Blob[])blob1.slots[17] )[i2];
							Blob blob29 = GameHelper.getNthChild( 0, blob27 );
							Blob blob30 = GameHelper.getNthChild( 1, blob27 );
							GameHelper.setText( new Blob( ablob[Engine.computeIndex( l1, i2, blob1 )], 76 ), blob29 );
							GameHelper.setText( new Blob( ablob1[Engine.computeIndex( l1, i2, blob1 )], 76 ), blob30 );
							Game.insertChild( (Blob)blob1.slots[13], blob27, i2 );
						}

					Engine.setSprite( (Blob)blob1.slots[13], 4, 1 );
					flag5 = true;
				}
			}
			// When the rebuild did not run, the detail list (if there is one) gets the event
			// first, then the base handler.
			if ( !flag5 && ( blob1.slots[13] == null || !handleListEvent( blob, i, j, (Blob)blob1.slots[13] ) ) && !GameHelper.handleBaseEvent( blob, i, j, blob1 ) )
				return false;
			else
				return true;
		}

		// The list and base handlers run first; the slider is then relaid with the text from
		// slots[14] for the selected item, whatever they returned.
		case 31:
		{
			boolean flag6 = handleListEvent( blob, i, j, (Blob)blob1.slots[13] ) || GameHelper.handleBaseEvent( blob, i, j, blob1 );
			if ( i == -127 && j == 1 )
			{
				int k2 = ( (Blob)blob1.slots[12] ).ints[2];
				if ( k2 != -1 && blob == GameHelper.getItemAt( k2, (Blob)blob1.slots[12] ) )
					layoutSlider( (Blob)blob1.slots[13], ( (Blob[])blob1.slots[14] )[k2], true );
			}
			return flag6;
		}

		case 43:
		{
			boolean flag7 = handleListEvent( blob, i, j, (Blob)Engine.takeNextElement( 5, (Blob)blob1.slots[2] ) );
			if ( !flag7 )
				flag7 = GameHelper.handleBaseEvent( blob, i, j, blob1 );
			return flag7;
		}

		case 48:
			if ( dispatchEvent( blob, i, j, (Blob)blob1.slots[4] ) )
				return true;
			else
				return false;

		// Only in form state 3 and for event 1 with j equal to ints[1]+100; the target becomes 21
		// when pattern 12 matches, else 20 for pattern 9, else 0, and setTarget starts closing the
		// form.
		case 52:
		{
			boolean flag10 = false;
			if ( ( (Blob)blob1.slots[2] ).ints[1] == 3 && i == 1 && j == blob1.ints[1] + 100 )
			{
				int k3;
				if ( GameHelper.isMatched( 12, blob1 ) )
					k3 = 21;
				else
				if ( GameHelper.isMatched( 9, blob1 ) )
					k3 = 20;
				else
					k3 = 0;
				setTarget( k3, blob1 );
				flag10 = true;
			}
			return flag10;
		}

		case 65:
		case 69:
		case 118:
		case 160:
		case 170:
		case 175:
			return GameHelper.handleBaseEvent( blob, i, j, blob1 );

		case 73:
		{
			boolean flag11 = false;
			// Event 6 refreshes the table for step j: 0 opens the bet dialog, 2 shows an info
			// dialog, 11 and 13 show amounts, 1 and 15 rebuild the choice list, and 4, 6, 8, 10,
			// 21 and 25 play effect 11.
			if ( i == 6 )
			{
				if ( j == 0 )
					GameHelper.openBetDialog( blob1 );
				else
				if ( j == 2 )
					GameHelper.showInfoDialog( 12, ( (Blob[])blob1.slots[13] )[11], ( (Blob[])blob1.slots[13] )[8], blob1 );
				else
				if ( j != 1 && j != 15 )
				{
					if ( j == 11 )
					{
						// The amount shown is half the count span rounded up: a span of 5 gives
						// (5+1)>>1 = 3; it is added to the text from slots[13][9] with code 37.
						Blob blob23 = Game.appendData( new Blob( ( (Blob[])blob1.slots[13] )[9], 76 ), (short)37, Engine.getCountSpan( (Blob)blob1.slots[6] ) + 1 >> 1 );
						Blob blob24 = new Blob( blob1, (Blob)blob1.slots[6], 11, blob23, (short)16, (short)17 );
						blob1.slots[8] = blob24;
						Game.attachChildByTag( blob24 );
					} else
					if ( j == 13 )
					{
						Blob blob25 = Game.appendData( new Blob( ( (Blob[])blob1.slots[13] )[10], 76 ), (short)37, Engine.getCountSpan( (Blob)blob1.slots[6] ) + 1 >> 1 );
						GameHelper.showInfoDialog( 9, ( (Blob[])blob1.slots[13] )[11], blob25, blob1 );
					} else
					if ( j == 4 || j == 6 || j == 8 || j == 10 || j == 21 || j == 25 )
						Engine.playEffect( 11, false, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10] );
				} else
				{
					// Rebuilds the choice list in slots[9] of the game model: state 1 offers 13
					// and 65, state 15 offers the entries below; l2 counts how many are filled.
					Blob blob8 = (Blob)blob1.slots[6];
					GameHelper.resetChoices( blob8 );
					int l2 = 0;
					int i3 = Engine.getState( blob8 );
					if ( i3 == 1 )
					{
						( (int[])blob8.slots[9] )[0] = 13;
						( (int[])blob8.slots[9] )[1] = 65;
					} else
					if ( i3 == 15 )
					{
						// 15 is added only when GameHelper.canHit allows it, while 19 is always
						// added.
						if ( GameHelper.canHit( blob8 ) )
							( (int[])blob8.slots[9] )[l2++] = 15;
						( (int[])blob8.slots[9] )[l2++] = 19;
						// 14 needs a balance that covers the count span and a current hand (chosen
						// by the flag byte) of exactly two cards.
						if ( Engine.getBalance( blob8 ) >= Engine.getCountSpan( blob8 ) )
						{
							Blob blob26 = (Blob)blob8.slots[7];
							if ( Engine.countOf( ( (Blob[])blob26.slots[0] )[(byte)blob26.flag] ) == 2 )
								( (int[])blob8.slots[9] )[l2++] = 14;
						}
						if ( Engine.getBalance( blob8 ) >= Engine.getCountSpan( blob8 ) )
						{
							Blob blob28 = (Blob)blob8.slots[7];
							// mode is the hand count (getChildCount reads it), so 18 is offered
							// only while there are fewer than two hands and the current hand holds
							// two cards.
							if ( (byte)blob28.mode < 2 )
							{
								Blob blob31 = ( (Blob[])blob28.slots[0] )[(byte)blob28.flag];
								if ( (byte)blob31.mode == 2 )
								{
									// ranks of the two cards in the hand
									int k4 = ( ( (short[])blob31.slots[0] )[0] & 0x3c ) >> 2;
									// Bits 2 to 5 of a card give its rank index; indexes 0 to 8
									// become 2 to 10, 9 to 11 become 10, and 12 or more become 1,
									// so indexes 8 and 10 both give 10 and match.
									if ( k4 < 9 )
										k4 += 2;
									else
									if ( k4 < 12 )
										k4 = 10;
									else
										k4 = 1;
									int l4 = ( ( (short[])blob31.slots[0] )[1] & 0x3c ) >> 2;
									if ( l4 < 9 )
										l4 += 2;
									else
									if ( l4 < 12 )
										l4 = 10;
									else
										l4 = 1;
									// 18 is written at l2 without moving it on, so it is the last
									// choice.
									if ( k4 == l4 )
										( (int[])blob8.slots[9] )[l2] = 18;
								}
							}
						}
					}
					spawnSubview( blob1 );
				}
				// Every event 6 also redraws the table and the soft keys and counts as handled.
				GameHelper.showTable( j, blob1 );
				Engine.updateSoftKeys( blob1 );
				flag11 = true;
			} else
			if ( i == 1 )
			{
				Blob blob4 = (Blob)blob1.slots[6];
				if ( Game.getCounterValue( blob4 ) == 5 )
				{
					int j2 = Engine.getState( blob4 );
					if ( j2 != 15 && j2 != 26 && j == 0 )
					{
						Game.handleAction( blob4 );
						Engine.updateSoftKeys( blob1 );
						flag11 = true;
					}
				}
			}
			// Whatever is left goes to handleMessage, which handles state steps and actions before
			// the base handler.
			if ( !flag11 && !handleMessage( blob, i, j, blob1 ) )
				return false;
			else
				return true;
		}

		// Navigation events -121, -120 and -119 with j 1 or 2 are passed to the node list; the
		// result is always false, so callers keep handling them too.
		case 83:
			if ( ( i == -121 || i == -120 || i == -119 ) && ( j == 1 || j == 2 ) )
				GameHelper.navigate( j, i, (Blob)blob1.slots[2] );
			return false;

		case 93:
		case 146:
		{
			boolean flag15;
			// When the base handler declines event -128 with j 1 from a tag-169 item, the labels
			// switch to the language tied to that item's code (shortValues[5]).
			if ( !( flag15 = GameHelper.handleBaseEvent( blob, i, j, blob1 ) ) && i == -128 && blob instanceof Blob && Game.reachesIndex( blob.tag, (short)169 ) && j == 1 )
			{
				Engine.updateSelectionLabels( Engine.languageForKey( (int)blob.shortValues[5] ), blob1 );
				flag15 = true;
			}
			return flag15;
		}

		case 98:
			return handleMessage( blob, i, j, blob1 );

		case 107:
		{
			boolean flag16 = false;
			Blob blob6 = (Blob)blob1.slots[6];
			if ( i == 9 )
			{
				if ( j == 0 )
					GameHelper.openBetDialog( blob1 );
				else
				if ( j == 3 || j == 11 || j == 9 || j == 17 )
				{
					Blob blob18 = GameHelper.getHand( (Blob)blob1.slots[6] );
					int k5 = 0;
					// Counts how many of the five hand positions are flagged; j8 is how many are
					// not.
					for ( int j7 = 4; j7 >= 0; j7-- )
						if ( Game.testFlag( j7, blob18 ) )
							k5++;

					int j8 = 5 - k5;
					if ( j8 > 0 )
					{
						int k8;
						if ( j == 9 || j == 17 )
							k8 = 27;
						else
							k8 = 32;
						// The effect is picked by the unflagged count: base 27 for steps 9 and 17
						// and base 32 otherwise, so three unflagged cards in step 3 play 32+3-1 =
						// 34; no effect plays when all five are flagged.
						Engine.playEffect( k8 + j8 - 1, false, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10] );
					}
				} else
				if ( j == 2 || j == 8 )
					spawnSubview( blob1 );
				GameHelper.showHand( j, blob1 );
				Engine.updateSoftKeys( blob1 );
				flag16 = true;
			} else
			if ( i == 2 )
			{
				Game.handleAction( blob6 );
				Engine.updateSoftKeys( blob1 );
				flag16 = true;
			}
			if ( !flag16 && !handleMessage( blob, i, j, blob1 ) )
				return false;
			else
				return true;
		}

		case 131:
		{
			boolean flag17 = GameHelper.handleBaseEvent( blob, i, j, blob1 );
			// Event -127 from a tag-169 item with index byte -1 turns the first node of slots[3]
			// on for j 1 and off otherwise.
			if ( i == -127 && blob instanceof Blob && Game.reachesIndex( blob.tag, (short)169 ) )
			{
				if ( (byte)blob.index == -1 )
					GameHelper.updateBoth( j == 1, ( (Blob[])blob1.slots[3] )[0] );
			} else
			if ( i == -111 && j == 1 )
			{
				// For event -111 with j 1 the item at the source's current index runs its code
				// through handleKey, and that result replaces the base handler's.
				Blob blob7 = GameHelper.getItemAt( blob.ints[2], blob );
				if ( (byte)blob7.index != -1 )
					flag17 = handleKey( (int)blob7.shortValues[5], blob1 );
			}
			return flag17;
		}

		case 137:
		{
			boolean flag18 = handleListEvent( blob, i, j, (Blob)Engine.takeNextElement( 4, (Blob)blob1.slots[2] ) );
			if ( !flag18 )
				flag18 = GameHelper.handleBaseEvent( blob, i, j, blob1 );
			return flag18;
		}

		case 158:
			if ( ( i == -121 || i == -120 || i == -119 ) && ( j == 3 || j == 4 ) )
				GameHelper.navigate( j, i, (Blob)blob1.slots[2] );
			return false;

		// Event 8 handles step j: 0 opens a tag-158 sub view, 1 the bet dialog, 2 the general sub
		// view, 3 plays effect 24; the reels are redrawn in every case.
		case 183:
		{
			boolean flag19 = false;
			if ( i == 8 )
			{
				if ( j == 0 )
				{
					// This sub view is stored in slots[8], the same slot spawnSubview and
					// handleKey release.
					Blob blob19 = new Blob( blob1, (Blob)blob1.slots[6], 10, 158 );
					blob1.slots[8] = blob19;
					Game.attachChildByTag( blob19 );
				} else
				if ( j == 1 )
					GameHelper.openBetDialog( blob1 );
				else
				if ( j == 2 )
					spawnSubview( blob1 );
				else
				if ( j == 3 )
					Engine.playEffect( 24, false, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10] );
				GameHelper.showReels( blob1 );
				Engine.updateSoftKeys( blob1 );
				flag19 = true;
			}
			// Event 5 with j 7 also redraws the reels, but flag19 stays false so handleMessage
			// still runs.
			if ( i == 5 && j == 7 )
				GameHelper.showReels( blob1 );
			if ( !flag19 && !handleMessage( blob, i, j, blob1 ) )
				return false;
			else
				return true;
		}

		// Unknown tags take no events.
		default:
			return false;
		}
	}

	public static void setFlags( boolean flag, boolean flag1, Blob blob ) { GameHelper.setState( flag, flag1, true, blob ); }

	/**
	 * Frees what a node holds, by tag, and nulls the slots and array entries so nothing keeps the
	 * children; several cases release each child before detaching it, and the default recurses
	 * into slots[2].
	 */
	public static void releaseResources( Blob blob )
	{
		switch ( blob.tag )
		{
		case 0:
			blob.slots[14] = null;
			// Only the first ints[7] entries are cleared, and ints[7] is reset to 0 afterwards so
			// a second call clears nothing.
			if ( (Blob[])blob.slots[13] != null )
			{
				for ( int i = 0; i < blob.ints[7]; i++ )
					( (Blob[])blob.slots[13] )[i] = null;

			}
			blob.slots[13] = null;
			blob.ints[7] = 0;
			Engine.saveSelection( blob );
			break;

		case 4:
		case 14:
		case 49:
		case 124:
			Game.removeFromClock( blob );
			blob.slots[13] = null;
			if ( (Blob)blob.slots[14] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[14] );
				blob.slots[14] = null;
			}
			Game.releaseResources( blob );
			break;

		case 10:
			break;

		// Tag 12 detaches and clears its view arrays; the three entries of slots[18], the 13 of
		// slots[21] and the four child views of slots[13] are handled one by one, null entries
		// skipped.
		case 12:
			GameHelper.attachChild( null, (Blob)blob.slots[22] );
			blob.slots[22] = null;
			for ( int i = 0; i < ( (Blob[])blob.slots[19] ).length; i++ )
				( (Blob[])blob.slots[19] )[i] = null;

			for ( int i = 0; i < ( (Blob[])blob.slots[23] ).length; i++ )
				( (Blob[])blob.slots[23] )[i] = null;

			for ( int i = 0; i < ( (Blob[])blob.slots[20] ).length; i++ )
				( (Blob[])blob.slots[20] )[i] = null;

			for ( int i = 0; i < ( (short[][])blob.slots[26] ).length; i++ )
				( (short[][])blob.slots[26] )[i] = null;

			for ( int i = 0; i < 3; i++ )
				if ( ( (Blob[])blob.slots[18] )[i] != null )
				{
					GameHelper.attachChild( null, ( (Blob[])blob.slots[18] )[i] );
					( (Blob[])blob.slots[18] )[i] = null;
				}

			for ( int i = 0; i < 13; i++ )
				if ( ( (Blob[])blob.slots[21] )[i] != null )
				{
					Engine.releaseNode( ( (Blob[])blob.slots[21] )[i] );
					( (Blob[])blob.slots[21] )[i] = null;
				}

			for ( int i = 0; i < 4; i++ )
			{
				( (short[][])blob.slots[25] )[i] = null;
				( (Blob[])blob.slots[14] )[i] = null;
				Blob blob1 = ( (Blob[])blob.slots[13] )[i];
				if ( blob1 != null )
				{
					releaseResources( blob1 );
					GameHelper.attachChild( null, blob1 );
				}
			}

			// The 21 entries of slots[12] (see setAllSlotsEnabled) are released from last to
			// first, each before it is detached.
			for ( int i = 20; i >= 0; i-- )
			{
				Blob blob1 = ( (Blob[])blob.slots[12] )[i];
				if ( blob1 != null )
				{
					releaseResources( blob1 );
					GameHelper.attachChild( null, blob1 );
				}
			}

			// The table is released last, after all the arrays that refer into it are cleared.
			clearArray( (Blob[])blob.slots[10] );
			Engine.releaseTable( blob );
			break;

		case 19:
			Engine.releaseTable( blob );
			break;

		case 22:
			blob.slots[16] = null;
			blob.slots[14] = null;
			blob.slots[15] = null;
			Game.releaseResources( blob );
			break;

		case 26:
		case 71:
		case 75:
		case 181:
			blob.slots[12] = null;
			Engine.disposeScreen( blob );
			break;

		case 30:
			blob.slots[13] = null;
			blob.slots[16] = null;
			for ( int j3 = 0; j3 < ( (Blob[])blob.slots[17] ).length; j3++ )
				( (Blob[])blob.slots[17] )[j3] = null;

			for ( int k3 = 0; k3 < ( (Blob[])blob.slots[14] ).length; k3++ )
				( (Blob[])blob.slots[14] )[k3] = null;

			for ( int l3 = 0; l3 < 4; l3++ )
				for ( int j4 = 0; j4 < 9; j4++ )
					( (Blob[])blob.slots[15] )[Engine.computeIndex( l3, j4, blob )] = null;

			Engine.saveSelection( blob );
			break;

		case 31:
			blob.slots[13] = null;
			for ( int i4 = 0; i4 < ( (Blob[])blob.slots[14] ).length; i4++ )
				( (Blob[])blob.slots[14] )[i4] = null;

			Engine.saveSelection( blob );
			break;

		case 37:
		case 43:
		case 109:
		case 116:
		case 136:
		case 137:
		case 146:
		case 157:
			Engine.saveSelection( blob );
			break;

		case 39:
			for ( int i = 0; i < ( (Blob[])blob.slots[3] ).length; i++ )
				( (Blob[])blob.slots[3] )[i] = null;

			blob.slots[2] = null;
			break;

		case 48:
			GameHelper.attachChild( null, (Blob)blob.slots[24] );
			blob.slots[24] = null;
			if ( (Blob)blob.slots[20] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[20] );
				blob.slots[20] = null;
			}
			// slots[22][k] is cleared only where slots[21][k] was set, before that node is
			// released.
			for ( int k = 0; k < 4; k++ )
				if ( ( (Blob[])blob.slots[21] )[k] != null )
				{
					( (Blob[])blob.slots[22] )[k] = null;
					Engine.releaseNode( ( (Blob[])blob.slots[21] )[k] );
					( (Blob[])blob.slots[21] )[k] = null;
				}

			// The five child nodes in slots[11] are released from last to first, then every array
			// is nulled entry by entry.
			for ( int l = 4; l >= 0; l-- )
				if ( ( (Blob[])blob.slots[11] )[l] != null )
				{
					releaseResources( ( (Blob[])blob.slots[11] )[l] );
					GameHelper.attachChild( null, ( (Blob[])blob.slots[11] )[l] );
					( (Blob[])blob.slots[11] )[l] = null;
				}

			clearArray( (Blob[])blob.slots[10] );
			for ( int i1 = 0; i1 < ( (Blob[])blob.slots[11] ).length; i1++ )
				( (Blob[])blob.slots[11] )[i1] = null;

			for ( int j1 = 0; j1 < ( (Blob[])blob.slots[12] ).length; j1++ )
				( (Blob[])blob.slots[12] )[j1] = null;

			for ( int k1 = 0; k1 < ( (Blob[])blob.slots[18] ).length; k1++ )
				( (Blob[])blob.slots[18] )[k1] = null;

			for ( int l1 = 0; l1 < ( (Blob[])blob.slots[19] ).length; l1++ )
				( (Blob[])blob.slots[19] )[l1] = null;

			for ( int i2 = 0; i2 < ( (Blob[])blob.slots[25] ).length; i2++ )
				( (Blob[])blob.slots[25] )[i2] = null;

			for ( int j2 = 0; j2 < ( (Blob[])blob.slots[14] ).length; j2++ )
				( (Blob[])blob.slots[14] )[j2] = null;

			for ( int k2 = 0; k2 < ( (Blob[])blob.slots[13] ).length; k2++ )
				( (Blob[])blob.slots[13] )[k2] = null;

			for ( int l2 = 0; l2 < ( (Blob[])blob.slots[15] ).length; l2++ )
				( (Blob[])blob.slots[15] )[l2] = null;

			Engine.releaseTable( blob );
			break;

		// A queued record is taken out of the root's queue vector (slots[6]); otherwise its
		// slots[3] is cleared; the flag is zeroed either way, so hasPendingRecord no longer
		// reports it.
		case 50:
			if ( Engine.isQueued( blob ) )
			{
				( (Vector)Engine.rootNode.slots[6] ).removeElement( blob );
				blob.flag = 0;
			} else
			{
				blob.slots[3] = null;
				blob.flag = 0;
			}
			break;

		case 52:
			// slots[5] is released and nulled, but slots[2] is only released in place.
			if ( (Blob)blob.slots[5] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[5] );
				blob.slots[5] = null;
			}
			if ( (Blob)blob.slots[2] != null )
				releaseResources( (Blob)blob.slots[2] );
			break;

		case 65:
		case 69:
		case 160:
		case 175:
			GameHelper.disposeBase( blob );
			break;

		// Frees the three packages initNode loaded into slots[10] to slots[12] for this tag, after
		// Game.closeScreen.
		case 73:
			Game.closeScreen( blob );
			for ( int i6 = 0; i6 < ( (Blob[])blob.slots[13] ).length; i6++ )
				( (Blob[])blob.slots[13] )[i6] = null;

			if ( (Blob)blob.slots[10] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[10], Engine.getPackageLibrary() );
				blob.slots[10] = null;
			}
			if ( (Blob)blob.slots[11] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[11], Engine.getPackageLibrary() );
				blob.slots[11] = null;
			}
			if ( (Blob)blob.slots[12] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[12], Engine.getPackageLibrary() );
				blob.slots[12] = null;
			}
			break;

		case 93:
			for ( int k6 = 1; k6 >= 0; k6-- )
			{
				Blob blob2 = ( (Blob[])blob.slots[13] )[k6];
				if ( blob2 != null )
					GameHelper.attachChild( null, blob2 );
			}

			for ( int l6 = 0; l6 < ( (Blob[])blob.slots[13] ).length; l6++ )
				( (Blob[])blob.slots[13] )[l6] = null;

			Engine.saveSelection( blob );
			break;

		case 95:
			Game.releaseResources( blob );
			break;

		case 98:
			Game.closeScreen( blob );
			break;

		case 107:
			Game.closeScreen( blob );
			if ( (Blob)blob.slots[11] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[11], Engine.getPackageLibrary() );
				blob.slots[11] = null;
			}
			if ( (Blob)blob.slots[10] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[10], Engine.getPackageLibrary() );
				blob.slots[10] = null;
			}
			break;

		case 117:
			if ( (Blob)blob.slots[2] != null )
			{
				// A loaded resource is first hidden and detached from the tree; slots[1] and
				// slots[2], which initNode set for tag 117, are then cleared.
				if ( Engine.isLoaded( (Blob)blob.slots[2] ) )
				{
					Game.setActive( false, blob );
					GameHelper.attachChild( null, blob );
				}
				blob.slots[1] = null;
				Game.releaseChildNode( (Blob)blob.slots[2], Engine.getPackageLibrary() );
				blob.slots[2] = null;
			}
			break;

		case 118:
			Game.removeFromClock( (Blob)blob.slots[4] );
			blob.slots[12] = null;
			if ( (Blob)blob.slots[13] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[13] );
				blob.slots[13] = null;
			}
			Engine.disposeScreen( blob );
			break;

		case 122:
		case 131:
		case 152:
			Engine.saveSelection( blob );
			break;

		// Nothing is freed unless slots[4] is set; then slots[3], [4] and [5] are cleared
		// together.
		case 126:
			Game.removeFromClock( blob );
			if ( (Blob)blob.slots[4] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[4] );
				blob.slots[5] = null;
				blob.slots[4] = null;
				blob.slots[3] = null;
			}
			break;

		case 128:
			GameHelper.attachChild( null, (Blob)blob.slots[19] );
			blob.slots[19] = null;
			for ( int k4 = 0; k4 < ( (Blob[])blob.slots[14] ).length; k4++ )
				( (Blob[])blob.slots[14] )[k4] = null;

			for ( int l4 = 0; l4 < ( (Blob[])blob.slots[10] ).length; l4++ )
				( (Blob[])blob.slots[10] )[l4] = null;

			for ( int i5 = 0; i5 < ( (Blob[])blob.slots[11] ).length; i5++ )
				( (Blob[])blob.slots[11] )[i5] = null;

			if ( (Blob)blob.slots[15] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[15] );
				blob.slots[15] = null;
			}
			if ( (Blob)blob.slots[16] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[16] );
				blob.slots[16] = null;
			}
			for ( int j5 = 0; j5 < 5; j5++ )
				if ( ( (Blob[])blob.slots[18] )[j5] != null )
				{
					Engine.releaseNode( ( (Blob[])blob.slots[18] )[j5] );
					( (Blob[])blob.slots[18] )[j5] = null;
				}

			if ( (Blob)blob.slots[17] != null )
			{
				Engine.releaseNode( (Blob)blob.slots[17] );
				blob.slots[17] = null;
			}
			Game.clearCells( blob );
			Engine.releaseTable( blob );
			break;

		case 132:
			blob.slots[16] = null;
			blob.slots[15] = null;
			blob.slots[14] = null;
			// The two int arrays are zeroed in place rather than dropped, so their lengths remain
			// for reuse.
			for ( int k5 = 0; k5 < ( (int[])blob.slots[17] ).length; k5++ )
				( (int[])blob.slots[17] )[k5] = 0;

			for ( int l5 = 0; l5 < ( (int[])blob.slots[18] ).length; l5++ )
				( (int[])blob.slots[18] )[l5] = 0;

			Game.releaseResources( blob );
			break;

		case 163:
			blob.slots[13] = null;
			Game.releaseResources( blob );
			break;

		case 167:
			blob.slots[16] = null;
			blob.slots[13] = null;
			blob.slots[15] = null;
			blob.slots[14] = null;
			Game.releaseResources( blob );
			break;

		case 170:
			Engine.disposeScreen( blob );
			break;

		case 178:
			blob.slots[13] = null;
			Game.releaseResources( blob );
			break;

		case 183:
			Game.closeScreen( blob );
			for ( int j6 = 0; j6 < ( (Blob[])blob.slots[11] ).length; j6++ )
				( (Blob[])blob.slots[11] )[j6] = null;

			if ( (Blob)blob.slots[10] != null )
			{
				Game.releaseChildNode( (Blob)blob.slots[10], Engine.getPackageLibrary() );
				blob.slots[10] = null;
			}
			break;

		// Tags without their own case release whatever node they hold in slots[2].
		default:
			if ( (Blob)blob.slots[2] != null )
				releaseResources( (Blob)blob.slots[2] );
			break;
		}
	}

	/**
	 * Game.initPair sets up blob3 first; its slots[3] then gets a new tag-76 node made from blob2.
	 */
	public static void initWithChild( Blob blob, Blob blob1, int i, Blob blob2, Blob blob3 )
	{
		Game.initPair( blob, blob1, i, blob3 );
		Blob blob4 = new Blob( blob2, 76 );
		blob3.slots[3] = blob4;
	}

	/**
	 * Fills node blob1 from reader blob according to blob1's tag; the read order of each case is
	 * the stream format, and tags without a case use GameHelper.readCommon.
	 */
	public static void loadFromStream( Blob blob, Blob blob1 )
	{
		switch ( blob1.tag )
		{
		case 16:
		{
			// Tag 16 reads an int into ints[2], a boolean into mode, an int into ints[1], then a
			// count and that many values into the vector; a count of 0 leaves it empty, and flag
			// is reset to 0.
			int i = Engine.readInt( blob );
			blob1.ints[2] = i;
			blob1.mode = Game.readBoolean( blob ) ? (short)1 : (short)0;
			int j = Engine.readInt( blob );
			blob1.ints[1] = j;
			Vector vector = (Vector)blob1.slots[0];
			int k = Engine.readInt( blob );
			vector.removeAllElements();
			vector.ensureCapacity( k );
			for ( int l = 0; l < k; l++ )
				vector.addElement( (Blob)Game.readValue( (byte)-1, true, false, blob ) );

			blob1.flag = 0;
			break;
		}

		case 28:
		case 39:
		case 126:
			readState( blob, blob1 );
			break;

		case 29:
		{
			String s1;
			// An int picks the MIME type of the sound data; 9 and unknown values give "Undefined".
			switch ( Engine.readInt( blob ) )
			{
			case 0:
				s1 = "audio/x-wav";
				break;

			case 1:
				s1 = "audio/midi";
				break;

			case 2:
				s1 = "Undefined";
				break;

			case 3:
				s1 = "";
				break;

			case 4:
				s1 = "audio/aac";
				break;

			case 5:
				s1 = "audio/x-tone-seq";
				break;

			case 6:
				s1 = "application/x-smaf";
				break;

			case 7:
				s1 = "text/x-imelody";
				break;

			case 8:
				s1 = "audio/mpeg";
				break;

			case 10:
				s1 = "audio/amr";
				break;

			case 9:
			default:
				s1 = "Undefined";
				break;
			}
			// The data goes into a new tag-176 child whose slots[1] holds the type; the recursive
			// call reads its length-prefixed bytes.
			Blob blob11 = new Blob( 176 );
			blob1.slots[0] = blob11;
			( (Blob)blob1.slots[0] ).slots[1] = s1;
			loadFromStream( blob, (Blob)blob1.slots[0] );
			break;
		}

		case 41:
		{
			// Tag 41 reads a count and then count*4 bytes from the reader's own source in
			// slots[1].
			int i = Engine.readInt( blob );
			blob1.ints[1] = i;
			int count = blob1.ints[1];
			// Each group of four bytes is one big-endian int, so bytes 00 00 01 02 give 258; the
			// first byte is not masked, so its sign carries into the result.
			byte abyte4[] = new byte[count * 4];
			Game.readBytes( abyte4, 0, count * 4, (Blob)blob.slots[1] );
			int ai[] = new int[count];
			int k5 = 0;
			// big-endian 32-bit values
			for ( int l5 = 0; l5 < count << 2; l5 += 4 )
				ai[k5++] = abyte4[l5] << 24 | ( abyte4[l5 + 1] & 0xff ) << 16 | ( abyte4[l5 + 2] & 0xff ) << 8 | abyte4[l5 + 3] & 0xff;

			blob1.slots[0] = ai;
			break;
		}

		case 47:
			readChildren( blob, blob1 );
			break;

		case 51:
			Engine.loadEntry( blob, blob1 );
			break;

		case 61:
		{
			// slots[2] is cleared before the header is read; the int read last goes to ints[0] and
			// to GameHelper.setButtonState.
			blob1.slots[2] = null;
			Game.readHeader( blob, blob1 );
			Blob blob2 = (Blob)Game.readValue( (byte)37, true, false, blob );
			blob1.slots[3] = blob2;
			int i = Engine.readInt( blob );
			blob1.ints[0] = i;
			GameHelper.setButtonState( blob1.ints[0], blob1 );
			break;
		}

		case 62:
			readState( blob, blob1 );
			Engine.readColor( blob, (short[])blob1.slots[2] );
			break;

		case 76:
		{
			short word0 = Engine.readShort( blob );
			blob1.slots[0] = null;
			short aword0[] = Engine.readShorts( word0, blob );
			blob1.slots[0] = aword0;
			break;
		}

		case 90:
		{
			Blob blob4 = (Blob)Game.readValue( (byte)-90, true, false, blob );
			blob1.slots[1] = blob4;
			Blob blob5 = (Blob)Game.readValue( (byte)37, true, false, blob );
			blob1.slots[0] = blob5;
			Blob blob6 = (Blob)blob1.slots[1];
			// When the first value's tag reaches 125, its short array in slots[2] is also set into
			// the second value's slots[1], so both refer to one array.
			if ( blob6 instanceof Blob && Game.reachesIndex( blob6.tag, (short)125 ) )
				( (Blob)blob1.slots[0] ).slots[1] = (short[])( (Blob)blob1.slots[1] ).slots[2];
			break;
		}

		case 120:
		{
			readState( blob, blob1 );
			blob1.slots[3] = null;
			Blob blob2 = (Blob)Game.readValue( (byte)35, false, false, blob );
			blob1.slots[3] = blob2;
			// ints[0] is set to the length of the text just read into slots[3].
			blob1.ints[0] = Engine.stringLength( (short[])( (Blob)blob1.slots[3] ).slots[0] );
			Blob blob3 = (Blob)Game.readValue( (byte)36, false, false, blob );
			blob1.slots[2] = blob3;
			blob1.pos = Game.readByte( blob );
			// One short is read and dropped to stay aligned with the stream.
			Engine.readShort( blob );
			blob1.count = Game.readBoolean( blob ) ? (short)1 : (short)0;
			GameHelper.initText( blob1 );
			break;
		}

		// Tag 129 rebuilds a complete PNG file from compact stream data: the header is written
		// here, the chunk bodies come from the stream, and loadImage fills the palette chunk.
		case 129:
		{
			int j = Engine.readInt( blob );
			int k = j;
			short word3 = Engine.readShort( blob );
			short word4 = Engine.readShort( blob );
			boolean flag = Game.readBoolean( blob );
			// The PNG signature and IHDR chunk take 8 + 25 = 33 bytes, so the palette chunk starts
			// at offset 33.
			int l = 33;
			// word3 palette entries of 3 bytes each, plus 12 bytes of length, type and CRC; for
			// example 16 entries give 60 bytes, so l becomes 93.
			int i1 = word3 * 3;
			if ( word3 > 0 )
			{
				i1 += 12;
				l = 33 + i1;
			}
			// A transparency chunk of word4 bytes adds its data plus 12 bytes of framing; its data
			// and CRC, word4+4 bytes, come out of the j bytes counted for the image.
			if ( word4 > 0 )
			{
				l += word4 + 12;
				k = j - ( word4 + 4 );
			}
			byte abyte0[] = new byte[l + ( 4 + k - 21 + 12 + 4 )];
			// After the signature and IHDR header are written at 0, 17 bytes (13 of IHDR data and
			// 4 of CRC) are read, and k1 skips over the space reserved for the palette.
			int k1 = Engine.readBytes( blob, 17, abyte0, Game.putString( "\u0089PNG\r\n\u001A\n\0\0\0\rIHDR", abyte0, 0 ) ) + i1;
			// The tRNS length is written big-endian into the first four bytes, then its type, data
			// and CRC follow.
			if ( word4 > 0 )
			{
				abyte0[k1++] = 0;
				abyte0[k1++] = 0;
				abyte0[k1++] = (byte)( word4 >>> 8 );
				abyte0[k1++] = (byte)( word4 & 0xff );
				k1 = Engine.readBytes( blob, word4 + 4, abyte0, Game.putString( "tRNS", abyte0, k1 ) );
			}
			// Writes the IDAT length read from the stream, the IDAT type, k-21 bytes of image data
			// and CRC, and then a closing IEND chunk.
			Game.putString( "\0\0\0\0IEND\u00AEB`\u0082", abyte0, Engine.readBytes( blob, k - 21, abyte0, Game.putString( "IDAT", abyte0, Engine.readBytes( blob, 4, abyte0, k1 ) ) ) );
			// The palette bytes are read next and loadImage writes them into the reserved space
			// before decoding the image.
			loadImage( abyte0, (byte[])Game.readValue( (byte)33, false, false, blob ), blob1 );
			// When the stream's flag is false, the assembled bytes are not kept; only the decoded
			// image in slots[1] stays.
			if ( !flag )
				abyte0 = null;
			blob1.slots[0] = abyte0;
			break;
		}

		case 134:
			Game.readHeader( blob, blob1 );
			break;

		case 140:
		{
			Engine.loadEntry( blob, blob1 );
			short aword1[] = (short[])Game.readValue( (byte)89, false, false, blob );
			blob1.slots[2] = aword1;
			break;
		}

		case 149:
		{
			blob1.slots[1] = (short[])Game.readValue( (byte)52, false, false, blob );
			Blob blob12 = (Blob)Game.readValue( (byte)-20, true, false, blob );
			blob1.slots[0] = blob12;
			break;
		}

		case 150:
		{
			// The nested value supplies the PNG bytes and the size fields; after decoding only the
			// image is kept and slots[0] is dropped.
			Blob blob13 = (Blob)Game.readValue( (byte)-20, true, false, blob );
			blob1.mode = blob13.mode;
			blob1.flag = blob13.flag;
			byte abyte2[] = (byte[])Game.readValue( (byte)33, false, false, blob );
			loadImage( (byte[])blob13.slots[0], abyte2, blob1 );
			blob1.slots[0] = null;
			break;
		}

		case 169:
		{
			GameHelper.readCommon( blob, blob1 );
			Blob blob9 = (Blob)Game.readValue( (byte)-58, true, false, blob );
			blob1.slots[4] = blob9;
			// shortValues[1] gets a boolean, shortValues[4] a byte and shortValues[5] a short, the
			// code that handleKey and findChildSlot match against.
			short word1 = Game.readBoolean( blob ) ? (short)1 : (short)0;
			blob1.shortValues[1] = word1;
			byte byte0 = Game.readByte( blob );
			blob1.shortValues[4] = byte0;
			short word2 = Engine.readShort( blob );
			blob1.shortValues[5] = word2;
			break;
		}

		case 176:
		{
			// Reads a length as an int and then that many bytes.
			byte abyte1[] = Engine.readByteArray( Engine.readInt( blob ), blob );
			blob1.slots[0] = abyte1;
			break;
		}

		case 177:
		{
			readChildren( blob, blob1 );
			int k2 = Engine.readInt( blob );
			byte byte5 = Game.readByte( blob );
			blob1.shortValues[3] = byte5;
			// A negative index from the stream leaves the list with nothing selected.
			if ( k2 >= 0 )
				selectListItem( k2, false, blob1 );
			break;
		}

		default:
			GameHelper.readCommon( blob, blob1 );
			break;
		}
	}

	/**
	 * Handles command i for a screen by tag and returns true when taken; game screens (73, 107,
	 * 183) first ask Game.checkCondition, then take their own commands by releasing any sub view
	 * and advancing the game state; the default gives the command to the input handler.
	 */
	public static boolean handleKey( int i, Blob blob )
	{
		switch ( blob.tag )
		{
		case 0:
		{
			boolean flag = false;
			Blob blob1 = (Blob)Engine.takeNextElement( 6, (Blob)blob.slots[2] );
			Blob blob2 = (Blob)Engine.takeNextElement( 7, (Blob)blob.slots[2] );
			// For -40 or for the code of element 6 or 7, the selected entry's name is stored in a
			// shared buffer first, then the code of the list's current item runs, but only when
			// the list has items.
			if ( i != 0 && ( i == -40 || i == blob1.shortValues[5] || i == blob2.shortValues[5] ) )
			{
				// The name buffer sits in slots[1] of root slots[10].slots[11].
				Blob blob3 = (Blob)( (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[11] ).slots[1];
				Engine.setNameBuffer( (Blob)( (Blob[])blob.slots[13] )[( (Blob)blob.slots[12] ).ints[2]].slots[2], blob3 );
				Blob blob5 = (Blob)blob.slots[14];
				if ( blob5.ints[1] > 0 )
					flag = checkKey( GameHelper.getItemAt( blob5.ints[2], blob5 ).shortValues[5], GameHelper.getInputHandler() );
			} else
			{
				flag = checkKey( i, GameHelper.getInputHandler() );
			}
			return flag;
		}

		// These tags refuse every command.
		case 6:
		case 52:
		case 68:
		case 74:
		case 83:
		case 110:
		case 158:
		case 180:
			return false;

		case 35:
		{
			boolean flag1 = false;
			// Only in form state 3 (slots[2].ints[1], the value setBuffer sets) and only for the
			// listed commands; the command itself becomes the form's result.
			if ( ( (Blob)blob.slots[2] ).ints[1] == 3 && ( i == 65 || i >= 13 && i <= 19 || i >= 31 && i <= 33 || i == 45 || i == 46 || i == 56 ) )
			{
				setTarget( i, blob );
				flag1 = true;
			}
			if ( !flag1 )
				return false;
			else
				return true;
		}

		case 73:
		{
			boolean flag3 = Game.checkCondition( i, blob );
			// Commands 13 to 19, 20, 21, 64, 65 and 73 advance the game; any open sub view in
			// slots[8] is released first so it does not outlive the state change.
			if ( !flag3 && ( i >= 13 && i <= 19 || i == 65 || i == 64 || i == 73 || i == 21 || i == 20 ) )
			{
				if ( (Blob)blob.slots[8] != null )
				{
					releaseResources( (Blob)blob.slots[8] );
					blob.slots[8] = null;
				}
				Engine.advanceGameState( i, (Blob)blob.slots[6] );
				Engine.updateSoftKeys( blob );
				flag3 = true;
				// Command 73 additionally plays effect 42.
				if ( i == 73 )
					Engine.playEffect( 42, false, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10] );
			}
			if ( !flag3 && !GameHelper.handleKeyBase( i, blob ) )
				return false;
			else
				return true;
		}

		case 93:
		case 146:
		{
			boolean flag;
			// Commands -117 to -77 that the input handler declines pick a language, which is set
			// both in the root setting and in the options; command -70 then follows and its result
			// is returned.
			if ( !( flag = checkKey( i, GameHelper.getInputHandler() ) ) && i <= -77 && i >= -117 )
			{
				Blob blob1 = Game.getOptions();
				short word0 = (short)Engine.languageForKey( i );
				Engine.setLanguage( word0, getLanguageSetting() );
				Engine.setLanguage( word0, blob1 );
				flag = checkKey( -70, GameHelper.getInputHandler() );
			}
			return flag;
		}

		case 98:
			return GameHelper.handleKeyBase( i, blob );

		case 104:
		{
			boolean flag2 = false;
			// The form takes the command only in state 3 and only when it equals the node's flag
			// or mode.
			if ( ( (Blob)blob.slots[2] ).ints[1] == 3 && ( i == blob.flag || i == blob.mode ) )
			{
				setTarget( i, blob );
				flag2 = true;
			}
			if ( !flag2 )
				return false;
			else
				return true;
		}

		case 107:
		{
			boolean flag5 = Game.checkCondition( i, blob );
			if ( !flag5 && ( i == 56 || i == 65 || i == 64 || i == 73 ) )
			{
				if ( (Blob)blob.slots[8] != null )
				{
					releaseResources( (Blob)blob.slots[8] );
					blob.slots[8] = null;
				}
				Engine.advanceGameState( i, (Blob)blob.slots[6] );
				Engine.updateSoftKeys( blob );
				flag5 = true;
			}
			if ( !flag5 && !GameHelper.handleKeyBase( i, blob ) )
				return false;
			else
				return true;
		}

		case 131:
		{
			boolean flag9 = false;
			// The sound state is read before checkKey runs, so effect 1 plays only when sound was
			// off before command -48.
			if ( i == -48 )
				flag9 = !GameHelper.isSoundOn();
			boolean flag8 = checkKey( i, GameHelper.getInputHandler() );
			Blob blob3 = GameHelper.getSoundNode();
			if ( flag9 )
				Engine.playEffect( 1, false, blob3 );
			return flag8;
		}

		case 137:
		{
			boolean flag7 = checkKey( i, GameHelper.getInputHandler() );
			// After -48 or -49, command -70 is also sent and its result replaces the first.
			if ( i == -48 || i == -49 )
				flag7 = checkKey( -70, GameHelper.getInputHandler() );
			return flag7;
		}

		case 183:
		{
			boolean flag4 = Game.checkCondition( i, blob );
			if ( !flag4 && ( i == 45 || i == 48 || i == 46 || i == 47 || i == 65 || i == 64 || i == 73 ) )
			{
				if ( (Blob)blob.slots[8] != null )
				{
					releaseResources( (Blob)blob.slots[8] );
					blob.slots[8] = null;
				}
				// The game state advanced is the one getBackingNode returns, which for tag 183 is
				// slots[6].
				Engine.advanceGameState( i, getBackingNode( blob ) );
				Engine.updateSoftKeys( blob );
				flag4 = true;
			}
			if ( !flag4 && !GameHelper.handleKeyBase( i, blob ) )
				return false;
			else
				return true;
		}

		// All other tags give the command to the shared input handler.
		default:
			return checkKey( i, GameHelper.getInputHandler() );
		}
	}

	/**
	 * slots[7] holds the Graphics, and this sets its clip rectangle.
	 */
	public static void setRect( int i, int j, int k, int l, Blob blob ) { ( (Graphics)blob.slots[7] ).setClip( i, j, k, l ); }

	/**
	 * Applies a value input i with argument j by tag; what a tag does not take goes down to the
	 * wrapped node (slots[5], slots[6] or slots[0]) and finally to Game.handleKey.
	 */
	public static boolean handleInput( int i, int j, Blob blob )
	{
		switch ( blob.tag )
		{
		case 42:
		{
			boolean flag10 = false;
			// Input 25 packs position*1000 + suit*100 + rank code into j, so j = 3214 sets card
			// index 2 to suit index 1 and rank index 12.
			if ( 25 == i )
			{
				int k7 = 14;
				int j6 = -1;
				int l6 = -1;
				// Positions 1 to 5, suits 1 to 4 and rank codes 2 to 14 become indexes from 0; any
				// part outside its range leaves the cards unchanged, though the input still counts
				// as handled.
				int l7 = j / 1000;
				int i8 = j / 100 % 10;
				int j8 = j % 100;
				if ( j8 >= 2 && j8 < 15 )
					k7 = j8 - 2;
				if ( i8 >= 1 && i8 < 5 )
					j6 = i8 - 1;
				if ( l7 >= 1 && l7 < 6 )
					l6 = l7 - 1;
				if ( k7 != 14 && j6 != -1 && l6 != -1 )
				{
					Blob blob4 = (Blob)blob.slots[6];
					short word5 = Engine.withRank( GameHelper.withSuit( getSlotValue( l6, blob4 ), j6 ), k7 );
					( (short[])blob4.slots[0] )[l6] = word5;
				}
				flag10 = true;
			} else
			if ( 26 == i )
			{
				Blob blob5 = (Blob)blob.slots[6];
				short word0 = getSlotValue( 0, blob5 );
				short word1 = getSlotValue( 1, blob5 );
				short word2 = getSlotValue( 2, blob5 );
				short word3 = getSlotValue( 3, blob5 );
				short word4 = getSlotValue( 4, blob5 );
				switch ( j )
				{
				case 0:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 8 ), 1 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 8 ), 0 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 8 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 1 ), 1 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 2 ), 1 );
					break;

				case 1:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 2 ), 1 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 1 ), 0 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 3 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 5 ), 3 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 4 ), 1 );
					break;

				case 2:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 5 ), 0 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 4 ), 0 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 8 ), 0 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 11 ), 0 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 10 ), 0 );
					break;

				case 3:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 5 ), 0 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 5 ), 1 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 5 ), 3 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 11 ), 0 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 11 ), 2 );
					break;

				case 4:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 5 ), 0 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 5 ), 1 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 5 ), 3 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 5 ), 2 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 11 ), 2 );
					break;

				case 5:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 1 ), 0 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 5 ), 0 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 4 ), 0 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 3 ), 0 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 2 ), 0 );
					break;

				case 6:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 11 ), 0 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 11 ), 1 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 11 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 11 ), 3 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 0 ), 0 );
					break;

				case 7:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 9 ), 2 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 0 ), 1 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 12 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 11 ), 2 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 8 ), 2 );
					break;

				case 8:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 0 ), 2 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 0 ), 1 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 12 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 0 ), 0 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 0 ), 3 );
					break;

				case 9:
					word0 = GameHelper.withSuit( Engine.withRank( word0, 9 ), 2 );
					word1 = GameHelper.withSuit( Engine.withRank( word1, 10 ), 2 );
					word2 = GameHelper.withSuit( Engine.withRank( word2, 12 ), 2 );
					word3 = GameHelper.withSuit( Engine.withRank( word3, 11 ), 2 );
					word4 = GameHelper.withSuit( Engine.withRank( word4, 8 ), 2 );
					break;

				// Unlisted layouts keep the five values read above.
				default:
					break;
				}
				( (short[])blob5.slots[0] )[0] = word0;
				( (short[])blob5.slots[0] )[1] = word1;
				( (short[])blob5.slots[0] )[2] = word2;
				( (short[])blob5.slots[0] )[3] = word3;
				( (short[])blob5.slots[0] )[4] = word4;
				flag10 = true;
			}
			if ( !flag10 && !handleInput( i, j, (Blob)blob.slots[5] ) )
				return false;
			else
				return true;
		}

		// Input 21 sets three grid cells: j/100 - 1 (0 to 4) picks a line through mapCode, and
		// j%100 picks the values.
		case 174:
		{
			boolean flag6 = false;
			if ( i == 21 )
			{
				int i5 = j / 100 - 1;
				int k5 = j % 100;
				// shortValues[3] is set to 1 for any input 21, even when the line number is out of
				// range, and only value code 0 clears it.
				blob.shortValues[3] = 1;
				if ( i5 >= 0 && i5 <= 4 )
				{
					int j6 = -1;
					int k6 = -1;
					int l6 = -1;
					// Codes 1 to 10 put code-1 in all three cells, 11 and 12 give fixed mixed
					// triples, and other codes give 2, 6, 4; for example j=203 writes 2 into
					// column 7 of every row.
					switch ( k5 )
					{
					case 0:
						blob.shortValues[3] = 0;
						break;

					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						j6 = k5 - 1;
						k6 = k5 - 1;
						l6 = k5 - 1;
						break;

					case 11:
						j6 = 9;
						k6 = 6;
						l6 = 9;
						break;

					case 12:
						j6 = 9;
						k6 = 9;
						l6 = 8;
						break;

					default:
						j6 = 2;
						k6 = 6;
						l6 = 4;
						break;
					}
					// With shortValues[3] at 0 nothing is written to the grid.
					if ( blob.shortValues[3] != 0 )
					{
						setGridValue( 0, mapCode( i5, 0 ), j6, blob );
						setGridValue( 1, mapCode( i5, 1 ), k6, blob );
						setGridValue( 2, mapCode( i5, 2 ), l6, blob );
					}
				}
				flag6 = true;
			}
			if ( !flag6 && !handleInput( i, j, (Blob)blob.slots[5] ) )
				return false;
			else
				return true;
		}

		case 73:
		case 98:
		case 107:
		case 183:
		{
			// Game screens give the input to their model first and redraw the stake and soft keys
			// when it was taken.
			boolean flag8 = handleInput( i, j, (Blob)blob.slots[6] );
			if ( flag8 )
			{
				GameHelper.refreshStakeDisplay( (Blob)blob.slots[4] );
				Engine.updateSoftKeys( blob );
			}
			if ( !flag8 && !Game.handleKey( i, j, blob ) )
				return false;
			else
				return true;
		}

		case 108:
		{
			boolean flag9 = false;
			// Input 18 sets the last card of the hand in slots[8] (index ints[0]-1): j = 112 gives
			// suit index 0 and rank index 10.
			if ( 18 == i )
			{
				int k6 = 14;
				int l5 = -1;
				int l6 = j / 100 % 10;
				int i7 = j % 100;
				if ( i7 >= 2 && i7 < 15 )
					k6 = i7 - 2;
				if ( l6 >= 1 && l6 < 5 )
					l5 = l6 - 1;
				if ( k6 != 14 && l5 != -1 )
				{
					Blob blob3 = (Blob)blob.slots[8];
					( (short[])blob3.slots[0] )[blob3.ints[0] - 1] = Engine.withRank( ( (short[])blob3.slots[0] )[blob3.ints[0] - 1], k6 );
					( (short[])blob3.slots[0] )[blob3.ints[0] - 1] = GameHelper.withSuit( ( (short[])blob3.slots[0] )[blob3.ints[0] - 1], l5 );
				}
				flag9 = true;
			}
			if ( !flag9 && !handleInput( i, j, (Blob)blob.slots[5] ) )
				return false;
			else
				return true;
		}

		case 94:
			return handleInput( i, j, (Blob)blob.slots[0] );

		case 23:
			return handleInput( i, j, (Blob)blob.slots[5] );

		// Inputs 22 and 23 add or take off j*1000 and input 24 sets the value to j*1000; with
		// ints[1] at 5000, input 24 with j 2 gives k = -3000 and a result of 2000.
		case 32:
		{
			boolean flag = false;
			if ( i == 22 || i == 23 || i == 24 )
			{
				int k;
				if ( 22 == i )
					k = j * 1000;
				else
				if ( 23 == i )
					k = j * -1000;
				else
					k = j * 1000 - blob.ints[1];
				blob.ints[1] = blob.ints[1] + k;
				flag = true;
			}
			return flag;
		}

		default:
			return Game.handleKey( i, j, blob );
		}
	}

	/**
	 * Writes a single byte, 1 or 0; readSaveData reads such a byte back with a != 0 test.
	 */
	private static void writeBoolean( boolean flag, Blob blob )
	{
		if ( flag )
		{
			Engine.writeByte( (byte)1, blob );
			return;
		}
		Engine.writeByte( (byte)0, blob );
	}

	/**
	 * Seven limits for indexes 0 to 6; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static int getScoreLimit( int i )
	{
		return new int[]
		{
			2000, 2000, 10000, 50000, 200000, 500000, 500000
		}[i];
	}

	/**
	 * Adds the rectangle (x, y, w, h) to at most three stored rectangles: x in slots[3], y in
	 * slots[4], w in slots[5], h in slots[2], area in slots[0] and the count in ints[2].
	 */
	public static void packRectangle( short word0, short word1, short word2, short word3, Blob blob )
	{
		// An empty rectangle (width or height 0 or less) changes nothing.
		if ( word2 > 0 && word3 > 0 )
		{
			boolean merged = false;
			short bestX = 0;
			short bestY = 0;
			short bestW = 0;
			short bestH = 0;
			int bestArea = 2000000;
			int first = 0;
			int second = 1;
			int area = word2 * word3;
			int ai[] = (int[])blob.slots[0];
			int count = blob.ints[2];
			// try to grow an existing rectangle to cover the new one
			for ( int l1 = 0; l1 < count; l1++ )
			{
				short x = ( (short[])blob.slots[3] )[l1];
				short y = ( (short[])blob.slots[4] )[l1];
				short w = ( (short[])blob.slots[5] )[l1];
				short h = ( (short[])blob.slots[2] )[l1];
				short left = word0;
				if ( x < word0 )
					left = x;
				short top = word1;
				if ( y < word1 )
					top = y;
				short right = (short)( x + w );
				short maxRight = (short)( word0 + word2 );
				if ( right > maxRight )
					maxRight = right;
				short width = (short)( maxRight - left );
				short bottom = (short)( y + h );
				short maxBottom = (short)( word1 + word3 );
				if ( bottom > maxBottom )
					maxBottom = bottom;
				short height = (short)( maxBottom - top );
				int union = width * height;
				// A stored rectangle grows to the union when the extra area taken in, the union
				// minus both areas, is at most ints[1]; stored 0,0,10,10 plus new 10,0,10,10 gives
				// a 200 union with 0 extra, so it merges in place.
				if ( union - ( ( (int[])blob.slots[0] )[l1] + area ) <= blob.ints[1] )
				{
					( (short[])blob.slots[3] )[l1] = left;
					( (short[])blob.slots[4] )[l1] = top;
					( (short[])blob.slots[5] )[l1] = width;
					( (short[])blob.slots[2] )[l1] = height;
					ai[l1] = union;
					return;
				}
				// Keeps the smallest union seen so far in case no rectangle can grow within the
				// limit.
				if ( union < bestArea )
				{
					bestArea = union;
					bestX = left;
					bestY = top;
					bestW = width;
					bestH = height;
					first = l1;
				}
			}

			// With fewer than three stored, the new rectangle takes the next free entry unmerged.
			if ( count < 3 )
			{
				( (short[])blob.slots[3] )[count] = word0;
				( (short[])blob.slots[4] )[count] = word1;
				( (short[])blob.slots[5] )[count] = word2;
				( (short[])blob.slots[2] )[count] = word3;
				ai[count] = word2 * word3;
				blob.ints[2] = blob.ints[2] + 1;
				return;
			}
			// all slots used: merge the two stored rectangles whose union is smallest
			for ( int j5 = 0; j5 < 2; j5++ )
			{
				for ( int k5 = j5 + 1; k5 < 3; k5++ )
				{
					short x1 = ( (short[])blob.slots[3] )[j5];
					short y1 = ( (short[])blob.slots[4] )[j5];
					short w1 = ( (short[])blob.slots[5] )[j5];
					short h1 = ( (short[])blob.slots[2] )[j5];
					short x2 = ( (short[])blob.slots[3] )[k5];
					short y2 = ( (short[])blob.slots[4] )[k5];
					short w2 = ( (short[])blob.slots[5] )[k5];
					short h2 = ( (short[])blob.slots[2] )[k5];
					short left = x2;
					if ( x1 < x2 )
						left = x1;
					short top = y2;
					if ( y1 < y2 )
						top = y1;
					short right = (short)( x1 + w1 );
					short maxRight = (short)( x2 + w2 );
					if ( right > maxRight )
						maxRight = right;
					short width = (short)( maxRight - left );
					short bottom = (short)( y1 + h1 );
					short maxBottom = (short)( y2 + h2 );
					if ( bottom > maxBottom )
						maxBottom = bottom;
					short height = (short)( maxBottom - top );
					int union = width * height;
					// A pair of stored rectangles whose union is smaller than any union with the
					// new one is merged instead, which frees the second entry for the new
					// rectangle.
					if ( union < bestArea )
					{
						merged = true;
						bestArea = union;
						bestX = left;
						bestY = top;
						bestW = width;
						bestH = height;
						first = j5;
						second = k5;
					}
				}

			}

			( (short[])blob.slots[3] )[first] = bestX;
			( (short[])blob.slots[4] )[first] = bestY;
			( (short[])blob.slots[5] )[first] = bestW;
			( (short[])blob.slots[2] )[first] = bestH;
			// Entry first gets the chosen union: the merged pair, or when no pair was smaller, the
			// new rectangle grown into the best stored one.
			ai[first] = bestArea;
			// Only after a pair merge does the new rectangle take entry second as it is.
			if ( merged )
			{
				( (short[])blob.slots[3] )[second] = word0;
				( (short[])blob.slots[4] )[second] = word1;
				( (short[])blob.slots[5] )[second] = word2;
				( (short[])blob.slots[2] )[second] = word3;
				ai[second] = word2 * word3;
			}
		}
	}

	/**
	 * Reads one save entry from reader blob into blob1 by tag, in the order writeSaveData wrote
	 * it; each known tag reads only when GameHelper.readFlag returns true and otherwise keeps its
	 * values.
	 */
	public static void readSaveData( Blob blob, Blob blob1 )
	{
		switch ( blob1.tag )
		{
		case 142:
			if ( GameHelper.readFlag( blob ) )
			{
				// The first byte is the sound switch, written as a boolean byte.
				int i = Game.readByte( blob ) != 0 ? 1 : 0;
				// The volume short and the fields written as fixed zeros are read and dropped so
				// the later fields line up.
				readShort( blob );
				Game.readByte( blob );
				Game.readByte( blob );
				readShort( blob );
				readShort( blob );
				Game.readByte( blob );
				// This byte is the one writeSaveData took from ints[0].
				byte byte4 = Game.readByte( blob );
				int k = Engine.readInt( blob );
				int l = Engine.readInt( blob );
				Engine.readInt( blob );
				Blob blob2 = GameHelper.getSoundNode();
				blob2.flag = (short)i;
				// Sound off also cancels what the sound node is playing.
				if ( i == 0 )
					Engine.cancelOperation( (Blob)blob2.slots[0] );
				blob1.ints[0] = byte4;
				// The two ints go to the shared language setting and to this entry, in the order
				// writeSaveData wrote them; a third int is dropped.
				Engine.setLanguage( (short)k, getLanguageSetting() );
				Engine.setLanguage( (short)l, blob1 );
			}
			break;

		case 94:
			if ( GameHelper.readFlag( blob ) )
			{
				// The byte is present only behind a second flag; otherwise the flag is 0; the
				// child entry in slots[0] is read after it.
				byte byte0 = 0;
				if ( GameHelper.readFlag( blob ) )
					byte0 = Game.readByte( blob );
				blob1.flag = byte0;
				readSaveData( blob, (Blob)blob1.slots[0] );
			}
			break;

		case 147:
			if ( GameHelper.readFlag( blob ) )
			{
				// The eight ints are read in the order 1, 0, 6, 7, 2, 3, 4, 5, then three rows of
				// five arrays, as writeSaveData writes them.
				blob1.ints[1] = Engine.readInt( blob );
				blob1.ints[0] = Engine.readInt( blob );
				blob1.ints[6] = Engine.readInt( blob );
				blob1.ints[7] = Engine.readInt( blob );
				blob1.ints[2] = Engine.readInt( blob );
				blob1.ints[3] = Engine.readInt( blob );
				blob1.ints[4] = Engine.readInt( blob );
				blob1.ints[5] = Engine.readInt( blob );
				for ( int i = 0; i < 3; i++ )
				{
					( (int[])blob1.slots[1] )[i] = Engine.readInt( blob );
					( (int[])blob1.slots[0] )[i] = Engine.readInt( blob );
					( (int[])blob1.slots[3] )[i] = Engine.readInt( blob );
					( (int[])blob1.slots[4] )[i] = Engine.readInt( blob );
					( (int[])blob1.slots[2] )[i] = Engine.readInt( blob );
				}

			}
			break;

		case 32:
			if ( GameHelper.readFlag( blob ) )
			{
				blob1.ints[2] = Game.readByte( blob );
				blob1.ints[0] = Engine.readInt( blob );
				blob1.ints[1] = Engine.readInt( blob );
				int ai[] = (int[])blob1.slots[0];
				for ( int i = 0; i < 3; i++ )
					ai[i] = Engine.readInt( blob );

				blob1.ints[3] = Game.readByte( blob );
			}
			break;

		default:
		{
			// Other tags read an int flag (1 means set) and then exactly Game.getSizeOfNode bytes
			// straight from the reader's buffer, moving its position ints[1] on.
			Game.setValueInt( 0, blob1 );
			GameHelper.setFlagIfChanged( Engine.readInt( blob ) == 1, blob1 );
			byte abyte0[] = (byte[])blob1.slots[0];
			int i = Game.getSizeOfNode( blob1 );
			System.arraycopy( (byte[])blob.slots[0], blob.ints[1], abyte0, 0, i );
			blob.ints[1] = blob.ints[1] + i;
			blob1.flag = 0;
			break;
		}
		}
	}

	/**
	 * Puts a save store (tag 57) and its entries back to the values they are built with, so that
	 * a missing or rejected record leaves the defaults in place. Entries of other kinds keep their
	 * contents.
	 */
	public static void resetDefaults( Blob blob )
	{
		// Only the store (tag 57) and tags 142, 94, 147 and 32 have defaults; all others keep
		// their contents.
		switch ( blob.tag )
		{
		case 57:
			for ( int i = 0; i < blob.ints[0]; i++ )
				resetDefaults( ( (Blob[])blob.slots[0] )[i] );

			break;

		case 142:
			blob.ints[0] = 0;
			break;

		case 94:
			blob.flag = 0;
			blob.ints[0] = 0;
			resetDefaults( (Blob)blob.slots[0] );
			break;

		case 147:
			for ( int i = 0; i < 8; i++ )
				blob.ints[i] = 0;

			// ints[1] starts at -1 after the zero pass, while ints[0] and ints[2] to ints[7] stay
			// 0.
			blob.ints[1] = -1;
			for ( int i = 0; i < 5; i++ )
				for ( int j = 0; j < 3; j++ )
					( (int[])blob.slots[i] )[j] = 0;

			break;

		case 32:
			blob.ints[0] = 0;
			blob.ints[1] = 0;
			// ints[2] is the level getLevel reads, restarting at 1; slots[0] gets a fresh
			// three-int array.
			blob.ints[2] = 1;
			blob.slots[0] = new int[3];
			blob.ints[3] = 1;
			GameHelper.resetHandOrWallet( blob );
			break;

		default:
			break;
		}
	}

	/**
	 * The least value of ints[1] for each level, used by updateLayout: 10001 is enough for level
	 * 2; any index outside 0 to 6 throws.
	 */
	private static int getLevelThreshold( int i )
	{
		return new int[]
		{
			-50000, 1, 10001, 50001, 250001, 1000001, 1000001
		}[i];
	}

	/**
	 * Writes one save entry into buffer blob; every case must write the fields readSaveData reads
	 * for that tag, in the same order.
	 */
	public static void writeSaveData( Blob blob, Blob blob1 )
	{
		switch ( blob1.tag )
		{
		case 142:
		{
			Blob blob2 = GameHelper.getSoundNode();
			// The sound switch and volume come from the shared sound node, not from blob1.
			short word0 = blob2.flag;
			short word1 = Engine.getVolume( (Blob)blob2.slots[0] );
			// These two values take the places that readSaveData passes to Engine.setLanguage.
			short word2 = Game.getSize( getLanguageSetting() );
			short word3 = Engine.getHeight( blob1 );
			byte byte0 = (byte)blob1.ints[0];
			writeBoolean( word0 != 0, blob );
			Engine.writeShort( word1, blob );
			// The fixed zero and false values fill fields the reader reads and drops.
			Engine.writeByte( (byte)0, blob );
			writeBoolean( false, blob );
			Engine.writeShort( (short)0, blob );
			Engine.writeShort( (short)0, blob );
			writeBoolean( false, blob );
			Engine.writeByte( byte0, blob );
			Game.setupVisible( word2, blob );
			Game.setupVisible( word3, blob );
			Game.setupVisible( 0, blob );
			GameHelper.setFlagIfChanged( true, blob );
			break;
		}

		case 94:
			// The wallet's flag byte is written, then the wrapped entry in slots[0].
			Engine.writeByte( (byte)blob1.flag, blob );
			GameHelper.setFlagIfChanged( true, blob );
			writeSaveData( blob, (Blob)blob1.slots[0] );
			GameHelper.setFlagIfChanged( true, blob );
			break;

		case 147:
			// Field order 1, 0, 6, 7, 2, 3, 4, 5 matches the reader.
			Game.setupVisible( blob1.ints[1], blob );
			Game.setupVisible( blob1.ints[0], blob );
			Game.setupVisible( blob1.ints[6], blob );
			Game.setupVisible( blob1.ints[7], blob );
			Game.setupVisible( blob1.ints[2], blob );
			Game.setupVisible( blob1.ints[3], blob );
			Game.setupVisible( blob1.ints[4], blob );
			Game.setupVisible( blob1.ints[5], blob );
			for ( int i = 0; i < 3; i++ )
			{
				Game.setupVisible( ( (int[])blob1.slots[1] )[i], blob );
				Game.setupVisible( ( (int[])blob1.slots[0] )[i], blob );
				Game.setupVisible( ( (int[])blob1.slots[3] )[i], blob );
				Game.setupVisible( ( (int[])blob1.slots[4] )[i], blob );
				Game.setupVisible( ( (int[])blob1.slots[2] )[i], blob );
			}

			GameHelper.setFlagIfChanged( true, blob );
			break;

		case 32:
		{
			Engine.writeByte( (byte)blob1.ints[2], blob );
			Game.setupVisible( blob1.ints[0], blob );
			Game.setupVisible( blob1.ints[1], blob );
			int ai[] = (int[])blob1.slots[0];
			for ( int i = 0; i < 3; i++ )
				Game.setupVisible( ai[i], blob );

			Engine.writeByte( (byte)blob1.ints[3], blob );
			GameHelper.setFlagIfChanged( true, blob );
			break;
		}

		default:
			Game.setValueInt( 0, blob1 );
			// Other tags write their flag as an int and then their raw bytes, the same layout the
			// default case of readSaveData reads and getSize counts.
			Game.setupVisible( GameHelper.readFlag( blob1 ) ? 1 : 0, blob );
			writeBytes( (byte[])blob1.slots[0], Game.getSizeOfNode( blob1 ), blob );
			blob1.flag = 0;
			break;
		}
	}

	/**
	 * Moves a list's selection by step i (±1); tags other than 47 step through indexes, while tag
	 * 47 scrolls to the next selectable item lying beyond view.
	 */
	private static void moveSelection( int i, boolean flag, Blob blob )
	{
		if ( blob.tag != 47 )
		{
			int start = blob.ints[2];
			int k = start;
			int count = blob.ints[1];
			// With wrapping the search goes round; without it, the step stops at the ends. When
			// Game.hasFlagBit is set, items whose shortValues[1] is 0 are skipped.
			boolean wrap = GameHelper.isWrapping( blob );
			boolean skip = Game.hasFlagBit( blob );
			do
			{
				k += i;
				int l = k;
				// Example without wrap: count 4, at index 3, step +1 gives 4, which is moved to 0;
				// that differs from 4, so k returns to 4-1 = 3 and the selection stays at the end.
				if ( k < 0 )
					k = count - 1;
				if ( k >= count )
					k = 0;
				if ( wrap )
				{
					// With wrap the search stops on coming back to the start, so a list of only
					// skippable items ends where it began.
					if ( k == start )
						break;
				} else
				if ( k != l )
				{
					// When the last valid index is itself skippable, the selection stays at
					// ints[2].
					k = l - i;
					if ( skip && ( (Blob[])blob.slots[4] )[k].shortValues[1] == 0 )
						k = blob.ints[2];
					break;
				}
			} while ( skip && ( (Blob[])blob.slots[4] )[k].shortValues[1] == 0 );
			// With flag, ints[2] is first set back to ints[3] when they differ, then
			// Engine.selectItem moves the selection to k.
			if ( flag )
			{
				if ( blob.ints[3] != blob.ints[2] )
					blob.ints[2] = blob.ints[3];
				Engine.selectItem( k, true, true, false, blob );
				return;
			}
			blob.ints[2] = k;
			return;
		}
		// Tag 47 looks for the first flagged item whose delta on the list's axis (shortValues[1]
		// nonzero uses entry 1, else entry 0) points the way of the step.
		int found = -1;
		short aword0[] = new short[2];
		Blob ablob[] = (Blob[])blob.slots[4];
		if ( i == 1 )
		{
			for ( int j = 0; j < blob.ints[1]; j++ )
			{
				Engine.computeScrollDelta( aword0, ablob[j], true, (Blob)blob.slots[7] );
				if ( ( blob.shortValues[1] != 0 && aword0[1] > 0 || blob.shortValues[1] == 0 && aword0[0] > 0 ) && isSelected( ablob[j] ) )
				{
					found = j;
					break;
				}
			}

		} else
		{
			for ( int j = blob.ints[1] - 1; j >= 0; j-- )
			{
				Engine.computeScrollDelta( aword0, ablob[j], false, (Blob)blob.slots[7] );
				if ( ( blob.shortValues[1] != 0 && aword0[1] < 0 || blob.shortValues[1] == 0 && aword0[0] < 0 ) && isSelected( ablob[j] ) )
				{
					found = j;
					break;
				}
			}

		}
		if ( found >= 0 )
		{
			Blob blob1 = ablob[found];
			// A tag-120 text moves by one line height; other items are scrolled into view; the
			// arrows are then updated and event -111 is sent.
			if ( blob1 instanceof Blob && Game.reachesIndex( blob1.tag, (short)120 ) )
				Engine.moveBy( (short)0, (short)( i * GameHelper.getLineHeight( ablob[found] ) ), (Blob)blob.slots[7] );
			else
				layoutTarget( ablob[found], i == 1, (Blob)blob.slots[7] );
			updateScrollArrows( blob );
			Engine.dispatchEvent( blob, -111, 0, blob );
		}
	}

	/**
	 * Handles list event i for list blob1 and returns true when it was taken; source blob is the
	 * node the event came from.
	 */
	public static boolean handleListEvent( Blob blob, int i, int j, Blob blob1 )
	{
		// -114 only finalizes the layout.
		if ( i == -114 )
		{
			Game.finalizeLayout( blob1 );
			return true;
		}
		// -128 turns both arrow nodes on or off with j but returns false, so other handlers see it
		// too.
		if ( i == -128 )
		{
			if ( (Blob)blob1.slots[5] != null )
			{
				boolean flag = j != 0;
				setFlags( flag, false, (Blob)blob1.slots[5] );
				setFlags( flag, false, (Blob)blob1.slots[6] );
			}
			return false;
		}
		// -125 from one of the arrows with j 0 or 3 sends -111 to the list itself.
		if ( i == -125 )
		{
			boolean flag1 = blob1.slots[5] != null && Game.containsNode( blob, (Blob)blob1.slots[5] );
			boolean flag2 = blob1.slots[6] != null && Game.containsNode( blob, (Blob)blob1.slots[6] );
			if ( ( j == 0 || 3 == j ) && ( flag1 || flag2 ) )
				Engine.dispatchEvent( blob1, -111, 1, blob1 );
		} else
		if ( i == -121 || i == -120 || i == -119 )
		{
			int k = 0;
			// Direction follows the list's axis: with shortValues[1] set, j 1 and 2 step up and
			// down; otherwise j 3 and 4 step.
			if ( blob1.shortValues[1] != 0 )
			{
				if ( j == 1 )
					k = -1;
				else
				if ( j == 2 )
					k = 1;
			} else
			if ( j == 3 )
				k = -1;
			else
			if ( j == 4 )
				k = 1;
			if ( k != 0 )
			{
				// An empty list still takes the step so it goes no further.
				if ( blob1.ints[1] <= 0 )
					return true;
				if ( (Blob)blob1.slots[5] != null )
				{
					Blob blob2;
					if ( k == 1 )
						blob2 = (Blob)blob1.slots[5];
					else
						blob2 = (Blob)blob1.slots[6];
					// The arrow for the direction is pressed; its flag is false only for -121.
					GameHelper.pressArrow( -121 != i, blob2 );
				} else
				if ( -121 == i )
					Engine.dispatchEvent( blob1, -111, 1, blob1 );
				// Only -119 actually moves the selection; -121 and -120 only press the arrow.
				if ( i == -119 )
				{
					if ( blob1.tag != 47 )
						moveSelection( k, true, blob1 );
					else
						moveSelection( k, true, blob1 );
				}
				return true;
			}
			// Any other j is a shortcut: the first item whose byte shortValues[4] equals j is
			// selected and pressed, passing over skippable items when hasFlagBit is set.
			boolean found = false;
			if ( blob1.tag != 47 )
			{
				boolean skip = Game.hasFlagBit( blob1 );
				for ( int l = 0; l < blob1.ints[1]; l++ )
				{
					Blob blob3 = ( (Blob[])blob1.slots[4] )[l];
					// Items with shortValues[1] 0 are passed over only when the list skips them.
					if ( blob3.shortValues[1] == 0 && skip || j != (byte)blob3.shortValues[4] )
						continue;
					Engine.selectItem( l, true, true, true, blob1 );
					GameHelper.pressArrow( i != -121, blob3 );
					found = true;
					break;
				}

			}
			if ( found )
				return true;
		}
		return false;
	}

	/**
	 * Both bounds are included: 3 and 5 give 3 plus a value modulo 3.
	 */
	public static short randomInRange( short word0, short word1 )
	{
		if ( word1 == word0 )
			return word0;
		// Equal bounds return without drawing a random number.
		return (short)( word0 + Game.nextRandom( true ) % ( word1 - word0 + 1 ) );
	}

	/**
	 * Loads what a node needs by tag; the game screens also load packages into the slots
	 * releaseResources frees and register their sounds with the shared sound node.
	 */
	public static void initNode( Blob blob )
	{
		switch ( blob.tag )
		{
		case 1:
			blob.slots[0] = GameHelper.loadResource( 65538 );
			break;

		case 4:
		case 14:
		case 22:
		case 49:
		case 95:
		case 124:
		case 132:
		case 163:
		case 167:
		case 178:
			// ints[1] is set to 1 and the resource named by ints[0] goes into slots[6].
			blob.ints[1] = 1;
			blob.slots[6] = GameHelper.loadResource( blob.ints[0] );
			break;

		case 65:
		case 69:
		case 98:
		case 160:
		case 175:
			initChild( blob );
			break;

		case 73:
		{
			initChild( blob );
			blob.slots[10] = GameHelper.loadResource( 1835064 );
			blob.slots[11] = GameHelper.loadResource( 688149 );
			blob.slots[12] = GameHelper.loadResource( 655380 );
			blob.slots[7] = GameHelper.loadResource( 360459 );
			Blob blob1 = (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10];
			// slots[7] holds the game's sounds, handed to the shared sound node in root
			// slots[10].slots[10].
			GameHelper.setGameSounds( (Blob)blob.slots[7], blob1 );
			break;
		}

		case 107:
		{
			initChild( blob );
			blob.slots[11] = GameHelper.loadResource( 1966140 );
			blob.slots[10] = GameHelper.loadResource( 688149 );
			blob.slots[7] = GameHelper.loadResource( 425997 );
			Blob blob1 = (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10];
			GameHelper.setGameSounds( (Blob)blob.slots[7], blob1 );
			break;
		}

		case 117:
			blob.slots[2] = GameHelper.loadResource( 32769 );
			break;

		case 153:
			blob.slots[0] = GameHelper.loadResource( 0 );
			break;

		case 183:
		{
			initChild( blob );
			blob.slots[10] = GameHelper.loadResource( 1900602 );
			blob.slots[7] = GameHelper.loadResource( 393228 );
			Blob blob1 = (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10];
			GameHelper.setGameSounds( (Blob)blob.slots[7], blob1 );
			break;
		}

		// The default also initializes the node in slots[6] and makes the two restartable entries
		// in slots[10] that refreshTimer and resetTimerSlots restart.
		default:
			initChild( blob );
			if ( (Blob)blob.slots[6] != null )
				initNode( (Blob)blob.slots[6] );
			// Resource 131076 goes into slots[8].
			blob.slots[8] = GameHelper.loadResource( 131076 );
			( (Blob[])blob.slots[10] )[0] = new Blob( new Blob( 16 ), 84 );
			( (Blob[])blob.slots[10] )[1] = new Blob( new Blob( 16 ), 84 );
			break;
		}
	}

	/**
	 * Sets the index in ints[2] directly, without the notifications Engine.selectItem gives.
	 */
	public static void setSelectedIndex( int i, Blob blob ) { blob.ints[2] = i; }

	/**
	 * With flag, copies from source blob (base values in slots[1] ints 0 and 1, plus offsets 4 and
	 * 5 when the flag byte is nonzero) to view blob1 by mode i; without flag, copies from the view
	 * back into the source.
	 */
	public static void syncBounds( int i, boolean flag, Blob blob, Blob blob1 )
	{
		if ( flag )
		{
			short word0 = 0;
			short word1 = 0;
			// Modes 1 to 3 need the summed values; modes 4 and 5 read other data.
			if ( i == 1 || i == 2 || i == 3 )
			{
				int ai[] = (int[])blob.slots[1];
				if ( (byte)blob.flag != 0 )
					word0 = (short)( ai[0] + ai[4] );
				else
					word0 = (short)ai[0];
				if ( (byte)blob.flag != 0 )
					word1 = (short)( ai[1] + ai[5] );
				else
					word1 = (short)ai[1];
			}
			switch ( i )
			{
			case 1:
				Engine.setPosition( word0, word1, blob1 );
				break;

			case 2:
				setSize( word0, word1, blob1 );
				break;

			case 3:
				// Mode 3 keeps the view's center: a view at x 10 and width 100 with a new width 40
				// moves to 10 + 50 - 20 = 40.
				Game.setRect( (short)( getX( blob1 ) + ( Engine.getExtent( blob1 ) >> 1 ) - ( word0 >> 1 ) ), (short)( getY( blob1 ) + ( Engine.heightOf( blob1 ) >> 1 ) - ( word1 >> 1 ) ), word0, word1, blob1 );
				break;

			case 4:
			{
				short aword0[] = GameHelper.getBounds( blob );
				Game.setRect( aword0[0], aword0[1], aword0[2], aword0[3], blob1 );
				break;
			}

			case 5:
				Game.setActive( Game.isVisible( blob ), blob1 );
				break;

			default:
				break;
			}
			return;
		}
		switch ( i )
		{
		// saved and limit are the view's x and y (getX, getY), stored as the offsets.
		case 1:
			( (int[])blob.slots[1] )[4] = blob1.saved;
			( (int[])blob.slots[1] )[5] = blob1.limit;
			break;

		case 2:
		case 3:
			( (int[])blob.slots[1] )[4] = blob1.extra;
			( (int[])blob.slots[1] )[5] = blob1.mode;
			break;

		case 4:
			// Mode 4 copies the view's full rectangle into the source.
			Engine.setBounds( blob1.saved, blob1.limit, blob1.extra, blob1.mode, blob );
			break;

		case 5:
			GameHelper.setBaseVisibility( isSelected( blob1 ), blob );
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the screen for id i; ids without a case go to GameHelper.createDefaultScreen.
	 */
	public static Blob createScreen( int i, Blob blob )
	{
		Blob blob1 = null;
		// The three game screens wrap a new model made from root slots[10].slots[6].
		Blob blob2 = (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[6];
		switch ( i )
		{
		case -33:
			blob1 = new Blob( 37, 1081377, -66, -61, 13, 19 );
			break;

		case -21:
		case 11:
			// Ids -21 and 11 build the same screen with different last two arguments.
			blob1 = new Blob( 33, 1081377, -60, -61, i == -21 ? 8 : 9, i == -21 ? 14 : 15 );
			break;

		case -20:
			blob1 = new Blob( 16, 950301, 181 );
			break;

		case -19:
			blob1 = new Blob( 17, 917532, 31 );
			break;

		case -18:
			blob1 = new Blob( 18, 983070, 131 );
			break;

		case -14:
			blob1 = new Blob( 5, 720918, 118 );
			break;

		case -13:
			blob1 = new Blob( 12, 884763, 152 );
			break;

		case -12:
			blob1 = new Blob( 4, 753687, 3000, 69 );
			break;

		case -11:
			blob1 = new Blob( 7, 1146915, 137 );
			break;

		case -6:
			blob1 = new Blob( 19, 851994, 93 );
			break;

		case -5:
			blob1 = new Blob( 8, 819225, 146 );
			break;

		case -2:
			blob1 = new Blob( 2, 786456, 3000, 175 );
			break;

		case 1:
			blob1 = new Blob( 13, 1114146, -1, false );
			break;

		case 2:
			blob1 = new Blob( 36, 1081377, -68, -61, 10, 16 );
			break;

		case 3:
			// Screen tag 107 gets a tag-42 model, tag 73 a tag-108 model and tag 183 a tag-174
			// model; those screens reach the model through slots[6].
			blob1 = new Blob( 43, 1212453, new Blob( blob2, 42 ), 107 );
			break;

		case 4:
			blob1 = new Blob( 44, 1212453, new Blob( blob2, 108 ), 73 );
			break;

		case 6:
			blob1 = new Blob( 46, 1212453, new Blob( blob2, 174 ), 183 );
			break;

		case 8:
			blob1 = new Blob( 14, 1179684, 30 );
			break;

		case 23:
		case 25:
			// Paired ids share a builder and differ only in the boolean, which is true for the
			// first id of each pair.
			blob1 = new Blob( 20, 1015839, 25 != i, 37 );
			break;

		case 24:
			blob1 = new Blob( 22, 1277991, 26 );
			break;

		case 26:
		case 27:
			// 26/27, 52/53 and 60/61 pass true for the first id of each pair.
			blob1 = new Blob( 13, 1114146, 0, i == 26 );
			break;

		case 28:
			blob1 = new Blob( 36, 1081377, 29, -61, 11, 17 );
			break;

		case 49:
			blob1 = new Blob( 24, 1245222, 26 );
			break;

		case 50:
		case 51:
			blob1 = new Blob( 20, 1015839, 51 != i, 109 );
			break;

		case 52:
		case 53:
			blob1 = new Blob( 13, 1114146, 2, i == 52 );
			break;

		case 54:
			blob1 = new Blob( 36, 1081377, 55, -61, 11, 17 );
			break;

		case 57:
		case 59:
			blob1 = new Blob( 20, 1015839, 59 != i, 157 );
			break;

		case 58:
			blob1 = new Blob( 23, 1310760, 26 );
			break;

		case 60:
		case 61:
			blob1 = new Blob( 13, 1114146, 1, i == 60 );
			break;

		case 62:
			blob1 = new Blob( 36, 1081377, 63, -61, 11, 17 );
			break;

		default:
			break;
		}
		// blob1 stays null only for unlisted ids.
		if ( blob1 == null )
			blob1 = GameHelper.createDefaultScreen( i, blob );
		return blob1;
	}

	/**
	 * Marks the node dirty and sets its index to -1, meaning no item.
	 */
	public static void resetIndex( Blob blob )
	{
		GameHelper.markDirty( blob );
		blob.index = -1;
	}

	/**
	 * Adds a finished round of model blob1 to the statistics in blob; every counter stops at
	 * 99999999.
	 */
	public static void updateCounts( Blob blob, Blob blob1 )
	{
		switch ( blob1.tag )
		{
		// Models 42 and 174 record stats under indexes 1 and 2 and count a terminal round in
		// ints[5] or ints[4].
		case 42:
			Game.updateStats( blob1, 1, blob );
			if ( Game.isTerminal( blob1 ) )
				blob.ints[5] = 99999999 >= blob.ints[5] + 1 ? blob.ints[5] + 1 : 99999999;
			break;

		case 174:
			Game.updateStats( blob1, 2, blob );
			if ( Game.isTerminal( blob1 ) )
				blob.ints[4] = 99999999 >= blob.ints[4] + 1 ? blob.ints[4] + 1 : 99999999;
			break;

		// Other models count hands with isNatural true into ints[2] and hands worth over 21 into
		// ints[3], looking at the hands in slots[7].
		default:
			Game.updateStats( blob1, 0, blob );
			int i = blob.ints[2];
			int k = 0;
			int k4 = getChildCount( (Blob)blob1.slots[7] );
			for ( int i5 = 0; i5 < k4; i5++ )
				if ( isNatural( getChildAt( i5, (Blob)blob1.slots[7] ) ) )
					k++;

			// With ints[2] at 99999998 and two new hands, the sum 100000000 is capped at 99999999.
			blob.ints[2] = 99999999 >= i + k ? i + k : 99999999;
			int l = blob.ints[3];
			int l1 = 0;
			int l4 = getChildCount( (Blob)blob1.slots[7] );
			for ( int j5 = 0; j5 < l4; j5++ )
				if ( Engine.handValue( false, false, getChildAt( j5, (Blob)blob1.slots[7] ) ) > 21 )
					l1++;

			blob.ints[3] = 99999999 >= l + l1 ? l + l1 : 99999999;
			break;
		}
	}

	public static void setCode( short word0, Blob blob ) { blob.shortValues[5] = word0; }

	/**
	 * Moves the view to (word0, word1), jumping or, with flag, animating; nothing happens when it
	 * is already there.
	 */
	public static void layoutRect( short word0, short word1, boolean flag, Blob blob )
	{
		short word2 = getX( blob );
		short word3 = getY( blob );
		// The animation nodes are made once and kept in slots[3] and slots[4]; later moves reuse
		// them.
		if ( word2 != word0 || word3 != word1 )
			if ( flag )
			{
				if ( (Blob)blob.slots[4] == null )
				{
					blob.slots[3] = new Blob( 140 );
					Blob blob2 = (Blob)blob.slots[3];
					Game.initNode( blob, blob2.ints[0], blob2 );
					Blob blob3 = (Blob)blob.slots[3];
					Game.initNode( (Blob)blob3.slots[0], 1, blob3 );
					Blob blob1 = new Blob( 16 );
					Game.addUnique( (Blob)blob.slots[3], blob1 );
					blob.slots[4] = new Blob( blob1, 350, 84 );
				}
				int ai[] = new int[2];
				ai[0] = word2;
				ai[1] = word3;
				int ai1[] = new int[2];
				ai1[0] = word0;
				ai1[1] = word1;
				blob.slots[5] = null;
				// Two keys with two values each, an array of 13 shorts; the start point is at time
				// 0 and the end at 350, the length given to the player node.
				blob.slots[5] = createBuffer( (short)2, (byte)2, (byte)0, (byte)2 );
				( (short[])blob.slots[5] )[4] = 1;
				( (short[])blob.slots[5] )[5] = 0;
				Game.packSamples( 0, (short)0, ai, (short[])blob.slots[5] );
				Game.packSamples( 1, (short)350, ai1, (short[])blob.slots[5] );
				Engine.setKeyframes( (short[])blob.slots[5], (Blob)blob.slots[3] );
				Engine.restart( (Blob)blob.slots[4] );
			} else
			{
				// Without flag, the move is immediate.
				Engine.setPosition( word0, word1, blob );
			}
	}

	/**
	 * Nulls every entry but keeps the array.
	 */
	private static void clearArray( Blob ablob[] ) { for ( int j = 0; j < ablob.length; j++ ) ablob[j] = null; }

	/**
	 * Lays out a text area: child 0 is the text, child 1 a bar holding the two arrow nodes that
	 * handleListEvent presses (kept in slots[5] and slots[6]).
	 */
	public static void layoutSlider( Blob blob, Blob blob1, boolean flag )
	{
		Blob blob2 = GameHelper.getNthChild( 0, blob );
		Blob blob3 = GameHelper.getNthChild( 1, blob );
		Blob blob4 = GameHelper.getNthChild( 0, blob3 );
		Blob blob5 = GameHelper.getNthChild( 1, blob3 );
		// slots[5], slots[6] and slots[7] are the arrows and view that updateScrollArrows and
		// handleListEvent use.
		blob.slots[5] = blob5;
		blob.slots[6] = blob4;
		short word0 = Engine.getExtent( blob4 );
		short word1 = Engine.heightOf( blob4 );
		short word2 = Engine.heightOf( blob3 );
		short word3 = Engine.getExtent( blob );
		short word5 = Engine.heightOf( blob );
		int k1 = word3;
		int l = word5;
		blob.slots[7] = blob2;
		Blob blob6 = ( (Blob[])blob.slots[4] )[0];
		GameHelper.attachChild( blob2, blob6 );
		setSize( word3, word5, blob6 );
		GameHelper.setText( new Blob( blob1, 76 ), blob6 );
		short word4 = GameHelper.getLineHeight( blob6 );
		// j5 is how many whole lines fit: height 100 with 16-pixel lines gives 6.
		int j5 = word5 / word4;
		boolean flag1 = blob6.shortValues[1] > j5;
		if ( flag1 )
		{
			// With flag the bar sits at the bottom and the text height becomes whole lines above
			// it.
			if ( flag )
			{
				l = word4 * ( ( word5 - word2 ) / word4 );
				Engine.setPosition( getX( blob3 ), (short)( word5 - word2 ), blob3 );
			} else
			{
				// Without flag the bar sits at the right, the text loses its width plus 1, and
				// every part is cut to whole lines: 6 lines of 16 give 96.
				l = word4 * j5;
				k1 = word3 - ( word0 + 1 );
				Engine.setPosition( (short)( word3 - word0 ), (short)0, blob3 );
				setSize( word0, (short)l, blob3 );
				Engine.setPosition( (short)0, (short)0, blob4 );
				Engine.setPosition( (short)0, (short)( l - word1 ), blob5 );
				setSize( (short)k1, (short)l, blob6 );
			}
		}
		// The bar shows only when the text has more lines than fit.
		Game.setActive( flag1, blob3 );
		setSize( (short)k1, (short)l, blob2 );
		Game.finalizeLayout( blob );
	}

	/**
	 * Selection is stored as a nonzero flag.
	 */
	public static boolean isSelected( Blob blob ) { return blob.flag != 0; }

	/** Label (tag 120) whose text takes more than one line. */
	public static boolean isRootShown( Blob blob ) { return blob.shortValues[1] > 1; }

	/** Game state (tag 66) at shutdown: every save store (slots[3]) is written if it changed. */
	public static void initState( Blob blob )
	{
		Blob ablob[] = (Blob[])( (Blob)blob.slots[3] ).slots[0];
		for ( int i = 0; i < ablob.length; i++ )
			Engine.syncRecordStore( 1, ablob[i] );
	}

	/**
	 * Moves focus to a node; form tags first remember the current focus in slots[5] and recurse
	 * into their content node.
	 */
	public static void refreshChain( Blob blob )
	{
		if ( blob.tag == 95 || blob.tag == 4 || blob.tag == 22 || blob.tag == 132 || blob.tag == 163 || blob.tag == 167 || blob.tag == 178 || blob.tag == 14 || blob.tag == 49 || blob.tag == 124 )
		{
			// slots[5] is filled only once, from root slots[4], the current focus.
			if ( (Blob)blob.slots[5] == null )
			{
				Blob blob1 = (Blob)Game.getGameRoot().slots[4];
				blob.slots[5] = blob1;
			}
			Blob blob2;
			switch ( blob.tag )
			{
			case 167:
				blob2 = (Blob)blob.slots[16];
				break;

			case 178:
			case 163:
				blob2 = (Blob)blob.slots[13];
				break;

			default:
				blob2 = (Blob)blob.slots[12];
				break;
			}
			refreshChain( blob2 );
		} else
		{
			Blob blob3 = Game.getGameRoot();
			// The new focus replaces root slots[4], and both foci's depths, counted along slots[1]
			// parents, go to moveFocus.
			Blob blob4 = Engine.resolveFocus( blob );
			Blob blob5 = (Blob)blob3.slots[4];
			blob3.slots[4] = blob4;
			Blob blob6 = blob4;
			int i = 0;
			// Counts the node and its parents: a node with two ancestors gives 3.
			do
				i++;
			while ( ( blob6 = (Blob)blob6.slots[1] ) != null );
			int k = i;
			Blob blob7 = blob5;
			int j = 0;
			do
				j++;
			while ( ( blob7 = (Blob)blob7.slots[1] ) != null );
			// Passes the depth difference, for example 3 - 2 = 1.
			Engine.moveFocus( blob5, blob4, k - j );
		}
	}

	/**
	 * The count is the low byte of mode.
	 */
	public static int getChildCount( Blob blob ) { return (byte)blob.mode; }

	/**
	 * Scrolls the text in slots[5] to x and, once it has gone far enough left, starts it over.
	 */
	public static void adjustScroll( short word0, Blob blob )
	{
		Blob blob1 = (Blob)blob.slots[5];
		Engine.setPosition( word0, getY( (Blob)blob.slots[5] ), blob1 );
		short word2 = getX( (Blob)blob.slots[5] );
		short word3 = Engine.getExtent( (Blob)blob.slots[5] );
		// With bit 2 of ints[6] clear it wraps after half the width rounded up: width 81 wraps at
		// -41.
		if ( ( blob.ints[6] & 2 ) == 0 )
		{
			short word4 = (short)( ( word3 >> 1 ) + ( word3 & 1 ) );
			if ( word2 <= -word4 )
			{
				GameHelper.scrollWrap( (int)word4, blob );
				return;
			}
		} else
		if ( word2 <= -word3 )
		{
			if ( ( (Blob[])blob.slots[4] )[1] != null && ( (Blob[])blob.slots[4] )[1] != null )
			{
				// With two texts, ints[0] alternates 0 and 1 to pick the next text.
				blob.ints[0] = blob.ints[0] + 1;
				if ( 2 == blob.ints[0] )
					blob.ints[0] = 0;
				Engine.setLabelText( ( (Blob[])blob.slots[4] )[blob.ints[0]], blob );
			}
			// When shortValues[2] is set the scroll restarts from ints[4] and shortValues[1] is
			// raised.
			if ( blob.shortValues[2] != 0 )
			{
				adjustScroll( (short)blob.ints[4], blob );
				blob.shortValues[1] = 1;
			}
		}
	}

	/**
	 * Payout for hand i of the model from the hand in slots[6] against the hands in slots[7]; l is
	 * the stake from Engine.getCountSpan, and the flag decides whether an equal result returns the
	 * stake.
	 */
	public static int computeIndex( int i, boolean flag, Blob blob )
	{
		int l = Engine.getCountSpan( blob );
		int k = 0;
		boolean flag1 = isNatural( (Blob)blob.slots[6] );
		boolean flag2 = isNatural( (Blob)blob.slots[7] );
		// Both naturals on hand 0 return the stake only with flag.
		if ( flag1 && flag2 && i == 0 )
		{
			if ( flag )
				k = 0 + l;
		} else
		if ( flag2 && i == 0 )
		{
			// A natural on hand 0 alone pays l plus half of 3l rounded up: l 10 gives 10 + 15 =
			// 25, then scaled.
			k = Game.scaleByType( 0 + l + ( l * 3 + 1 >> 1 ), blob );
		} else
		if ( !flag1 )
		{
			int word0;
			// With the slots[6] hand over 21 its value counts as 0, so every hand under 22 wins.
			if ( Engine.handValue( false, false, (Blob)blob.slots[6] ) > 21 )
				word0 = 0;
			else
				word0 = Engine.handValue( true, false, (Blob)blob.slots[6] );
			if ( i <= getChildCount( (Blob)blob.slots[7] ) - 1 )
			{
				Blob blob1 = getChildAt( i, (Blob)blob.slots[7] );
				boolean flag3 = Engine.handValue( false, false, blob1 ) > 21;
				if ( !flag3 )
				{
					int word1 = Engine.handValue( true, false, blob1 );
					// A hand of equal value returns the stake only with flag, twice when the
					// hand's flag is set; a hand above 21 or lower gets 0.
					if ( word0 == word1 )
					{
						if ( flag )
						{
							k = 0 + l;
							if ( blob1.flag != 0 )
								k += l;
						}
					} else
					if ( word0 < word1 )
					{
						// A higher hand gets 2l, or 4l with the hand's flag set, scaled by
						// Game.scaleByType.
						int j1 = 0 + l + l;
						if ( blob1.flag != 0 )
							j1 = j1 + l + l;
						k = Game.scaleByType( j1, blob );
					}
				}
			}
		}
		return k;
	}

	/**
	 * A new two-entry array on every call.
	 */
	public static short[] makePair( short word0, short word1 )
	{
		short aword0[] = new short[2];
		aword0[0] = word0;
		aword0[1] = word1;
		return aword0;
	}

	/**
	 * Halves both values: 101, 50 gives 50, 25.
	 */
	public static short[] toCenter( short word0, short word1 ) { return makePair( (short)( word0 >> 1 ), (short)( word1 >> 1 ) ); }

	/**
	 * Sets the sprite mode before selecting item j.
	 */
	public static void setSpan( Blob blob, int i, int j )
	{
		Engine.setSprite( blob, i, 1 );
		selectListItem( j, false, blob );
	}

	/**
	 * Reads a list: common fields, two arrow nodes, a view, two booleans (axis and
	 * shortValues[2]), the item count ints[1], the capacity ints[0], then count items.
	 */
	private static void readChildren( Blob blob, Blob blob1 )
	{
		GameHelper.readCommon( blob, blob1 );
		Blob blob2 = (Blob)Game.readValue( (byte)97, true, false, blob );
		blob1.slots[5] = blob2;
		blob2 = (Blob)Game.readValue( (byte)97, true, false, blob );
		blob1.slots[6] = blob2;
		blob2 = (Blob)Game.readValue( (byte)68, true, false, blob );
		blob1.slots[7] = blob2;
		short word0 = Game.readBoolean( blob ) ? (short)1 : (short)0;
		blob1.shortValues[1] = word0;
		word0 = Game.readBoolean( blob ) ? (short)1 : (short)0;
		blob1.shortValues[2] = word0;
		int i = Engine.readInt( blob );
		blob1.ints[1] = i;
		int j = Engine.readInt( blob );
		blob1.ints[0] = j;
		// The array has the capacity, so a count above it throws.
		blob1.slots[4] = new Blob[blob1.ints[0]];
		for ( int k = 0; k < blob1.ints[1]; k++ )
		{
			Blob blob3 = (Blob)Game.readValue( (byte)-58, true, false, blob );
			( (Blob[])blob1.slots[4] )[k] = blob3;
		}

		Game.finalizeLayout( blob1 );
	}

	/**
	 * x is stored in saved.
	 */
	public static short getX( Blob blob ) { return blob.saved; }

	/**
	 * Takes a form's display element (2, or 5 for tag 124, 3 for tag 49) into slots[13] and wraps
	 * element 5 (8 for 124) in a timed node of 2000 (1240 for 124) in slots[14].
	 */
	public static void initBranch( Blob blob )
	{
		GameHelper.initComponents( blob );
		Blob blob1 = (Blob)( (Blob)blob.slots[6] ).slots[0];
		int j = 2;
		switch ( blob.tag )
		{
		case 124:
			j = 5;
			break;

		case 49:
			j = 3;
			break;
		}
		Blob blob2 = (Blob)Engine.takeNextElement( j, blob1 );
		blob.slots[13] = blob2;
		j = 5;
		if ( blob.tag == 124 )
			j = 8;
		if ( j < 0 )
			return;
		Blob blob3 = (Blob)Engine.takeNextElement( j, blob1 );
		int k = 2000;
		switch ( blob.tag )
		{
		case 124:
			k = 1240;
			break;

		case 49:
			k = 2000;
			break;
		}
		// releaseResources frees slots[14] and nulls slots[13] for these tags.
		blob2 = new Blob( blob3, k, 84 );
		blob.slots[14] = blob2;
	}

	/**
	 * y is stored in limit.
	 */
	public static short getY( Blob blob ) { return blob.limit; }

	/**
	 * Sets entry 6 of slots[24] from the amount of cell i, or to 5 when the model has more than
	 * one hand.
	 */
	public static void setTimeBucket( int i, Blob blob )
	{
		if ( getChildCount( (Blob)( (Blob)blob.slots[11] ).slots[7] ) > 1 )
		{
			( (int[])blob.slots[24] )[6] = 5;
			return;
		}
		int j = ( (Blob[])blob.slots[13] )[i].ints[0];
		int ai[] = new int[10];
		// The amount is split into counts per unit size (getDigits).
		getDigits( j, ai );
		int k = i * 20;
		int l = ( i + 1 ) * 20;
		// Counts units from the largest size down, up to 20 per cell, so k ends 0 to 20 past i*20.
		for ( int i1 = 9; i1 >= 0; i1-- )
		{
			int j1 = 0;
			for ( ; j1 < ai[i1] && k < l; k++, j1++ ) { }
		}

		// Rows of five: 3 units give 1 row and 58; 6 units give 2 rows and 58 - 6 = 52; 0 units
		// still give row 1.
		int k1 = ( k - 1 - i * 20 ) / 5 + 1;
		( (int[])blob.slots[24] )[6] = 58 - ( k1 - 1 ) * 12 / 2;
	}

	/**
	 * Returns limit, the same field getY reads.
	 */
	public static short getClipX( Blob blob ) { return blob.limit; }

	/**
	 * Counts the pieces of the text in slots[1] (from offset ints[0]+1) separated by the pattern
	 * in slots[0]; text a,b with pattern , gives one for the comma and one more on reaching a 0
	 * after the text.
	 */
	public static int countMatches( Blob blob )
	{
		int l = 0;
		boolean flag = false;
		int i1 = Engine.stringLength( (short[])( (Blob)blob.slots[1] ).slots[0] );
		int j1 = Engine.stringLength( (short[])( (Blob)blob.slots[0] ).slots[0] );
		Blob blob1 = (Blob)blob.slots[1];
		for ( int k1 = 1; k1 < i1 + 1; k1++ )
			if ( ( (short[])blob1.slots[0] )[blob.ints[0] + k1] == 0 && !flag )
			{
				l++;
				break;
			}
			else
			if ( GameHelper.matchBytes( (short[])blob1.slots[0], blob.ints[0] + k1, j1, blob ) )
			{
				// Back-to-back matches count once unless the node's flag is set.
				if ( !flag || blob.flag != 0 )
					l++;
				flag = true;
				k1 += j1 - 1;
			} else
			{
				flag = false;
			}

		return l;
	}

	/**
	 * Refills the five positions not flagged in slots[23], and sets the player's length to 1100 *
	 * filled / 5: three filled give 660.
	 */
	public static void updateSlots( boolean flag, Blob blob )
	{
		int i = 0;
		Blob blob1 = ( (Blob[])blob.slots[21] )[1];
		Game.removeAll( blob1 );
		Blob blob2 = (Blob)blob.slots[23];
		// With flag each filled node is also moved to y 35.
		for ( int k = 0; k < 5; k++ )
			if ( !Game.testFlag( k, blob2 ) )
			{
				if ( flag )
				{
					Blob blob3 = ( (Blob[])blob.slots[25] )[k];
					Engine.setPosition( getX( ( (Blob[])blob.slots[25] )[k] ), (short)35, blob3 );
				}
				Blob blob4 = ( (Blob[])blob.slots[25] )[k];
				Blob blob5 = ( (Blob[])blob.slots[14] )[i];
				Game.initNode( blob4, blob5.ints[0], blob5 );
				Game.addUnique( ( (Blob[])blob.slots[14] )[i], ( (Blob[])blob.slots[22] )[1] );
				i++;
			}

		int l = 5;
		blob1.ints[1] = 1100 * i / l;
		Engine.restart( blob1 );
	}

	/**
	 * Shows both arrows when the first or last visible item is not fully in view, and hides them
	 * for an empty list.
	 */
	public static void updateScrollArrows( Blob blob )
	{
		if ( (Blob)blob.slots[5] == null )
			return;
		boolean flag = false;
		if ( blob.ints[1] > 0 )
		{
			short aword0[] = new short[2];
			Engine.computeScrollDelta( aword0, Engine.getFirstVisible( blob ), false, (Blob)blob.slots[7] );
			int k = aword0[0] == 0 ? 1 : 0;
			int l = aword0[1] == 0 ? 1 : 0;
			Engine.computeScrollDelta( aword0, GameHelper.getLastVisible( blob ), true, (Blob)blob.slots[7] );
			int i1 = aword0[0] == 0 ? 1 : 0;
			int j1 = aword0[1] == 0 ? 1 : 0;
			// Any nonzero delta means something lies outside the view.
			flag = k == 0 || l == 0 || i1 == 0 || j1 == 0;
		}
		Game.setActive( flag, (Blob)blob.slots[5] );
		Game.setActive( flag, (Blob)blob.slots[6] );
	}

	/**
	 * A model can add more until ints[1] is at least 5 and its stage is at least 3; tag 23 checks
	 * only ints[1].
	 */
	public static boolean canAddMore( Blob blob )
	{
		switch ( blob.tag )
		{
		case 42:
			if ( blob.ints[4] >= 3 && blob.ints[1] >= 5 )
				return false;
			else
				return true;

		case 174:
			if ( blob.ints[4] >= 3 && blob.ints[1] >= 5 )
				return false;
			else
				return true;

		case 108:
			if ( Engine.getState( blob ) >= 3 && blob.ints[1] >= 5 )
				return false;
			else
				return true;

		case 23:
			return blob.ints[1] >= 5 ? false : true;

		default:
			// Screens ask their model in slots[6].
			return canAddMore( (Blob)blob.slots[6] );
		}
	}

	/**
	 * Java evaluates the left operand first, so the high byte is read first: 0x01, 0x02 give 258.
	 */
	public static short readShort( Blob blob ) { return (short)( Game.readByte( blob ) << 8 | Game.readByte( blob ) & 0xff ); }

	/**
	 * Packs a platform event into the midlet's queue; event 5 suspends, event 6 clears the
	 * settings flag.
	 */
	public static void postEvent( short word0, short word1, short word2, short word3, GameMidlet gamemidlet )
	{
		// While suspended or closing, only event 6 is taken.
		if ( !gamemidlet.suspended && !gamemidlet.closing || word0 == 6 )
		{
			switch ( word0 )
			{
			// Event 5 saves the settings flag, sets it, cancels root slots[4] (made once as tag
			// 60) and empties the queue before queuing itself.
			case 5:
				gamemidlet.suspended = true;
				gamemidlet.wasFlagged = Engine.hasFlag( Engine.getSettings() );
				Engine.setFlag( true, Engine.getSettings() );
				if ( (Blob)Engine.rootNode.slots[4] == null )
				{
					Blob blob = Engine.rootNode;
					blob.slots[4] = new Blob( 60 );
				}
				Engine.cancelOperation( (Blob)Engine.rootNode.slots[4] );
				synchronized ( gamemidlet.eventQueue )
				{
					gamemidlet.queueSize = 0;
				}
				break;

			case 6:
				Engine.getSettings();
				Engine.setFlag( false, Engine.getSettings() );
				break;

			default:
				break;
			}
			boolean flag = true;
			synchronized ( gamemidlet.eventQueue )
			{
				// Queue limits give priority: event 1 up to 5 entries, events 5 and 6 up to 8,
				// others up to 6; events beyond the limit are dropped.
				switch ( word0 )
				{
				case 1:
					if ( gamemidlet.queueSize >= 5 )
						flag = false;
					break;

				case 5:
				case 6:
					if ( gamemidlet.queueSize >= 8 )
						flag = false;
					break;

				default:
					if ( gamemidlet.queueSize >= 6 )
						flag = false;
					break;
				}
				// packs the four values into one 64-bit queue entry
				if ( flag )
					gamemidlet.eventQueue[gamemidlet.queueSize++] = (long)word0 << 48 | (long)word1 << 32 & 0xffff00000000L | (long)word2 << 16 & 0xffff0000L | word3 & 0xffffL;
			}
		}
	}

	/**
	 * Sets up a rectangle set for packRectangle with three entries per array; slots[1] gets the
	 * first three values of ai, slots[6] a rectangle of 0, 0, ai[0], ai[1].
	 */
	public static void initBuffers( int ai[], Blob blob )
	{
		blob.slots[3] = new short[3];
		blob.slots[4] = new short[3];
		blob.slots[5] = new short[3];
		blob.slots[2] = new short[3];
		blob.slots[0] = new int[3];
		// ints[0] starts at -1 and mode at 1.
		blob.ints[0] = -1;
		blob.mode = 1;
		blob.slots[1] = new int[] { ai[0], ai[1], ai[2] };
		blob.slots[6] = Game.makeShortArray( (short)0, (short)0, (short)ai[0], (short)ai[1] );
		// ints[1], the waste packRectangle allows, starts as ai[0].
		blob.ints[1] = ai[0];
	}

	/**
	 * On state 1, tag 131 saves record 0; game screens count the round once and save record 2; tag
	 * 69 loads record 2.
	 */
	public static void onStateChange( int i, Blob blob )
	{
		switch ( blob.tag )
		{
		case 131:
			if ( i == 1 )
				Engine.saveRecord( 0, GameHelper.getSaveStore() );
			break;

		case 73:
		case 98:
		case 107:
		case 183:
			if ( i == 1 )
			{
				Blob blob1 = (Blob)blob.slots[6];
				// shortValues[1] stops the model from being counted twice for one round.
				if ( canAddMore( blob1 ) && blob1.shortValues[1] == 0 )
				{
					blob1.shortValues[1] = 1;
					Game.addCount( blob1, (Blob)blob1.slots[5] );
				}
				Engine.saveRecord( 2, GameHelper.getSaveStore() );
			}
			break;

		case 69:
			if ( i == 1 )
				Game.loadRecord( 2, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[3] );
			break;

		default:
			return;
		}
	}

	/**
	 * Lowers A to Z and the Latin-1 capitals 192–214 and 216–222 by adding 32: 196 becomes 228;
	 * 215 is left as it is.
	 */
	public static void toLowerCase( Blob blob )
	{
		int i = Engine.stringLength( (short[])blob.slots[0] );
		for ( int j = 0; j < i; j++ )
		{
			short word0 = ( (short[])blob.slots[0] )[j];
			if ( word0 >= 65 && word0 <= 90 )
				( (short[])blob.slots[0] )[j] = (short)( word0 - 65 + 97 );
			else
			if ( word0 >= 192 && word0 <= 214 )
				( (short[])blob.slots[0] )[j] = (short)( word0 - 192 + 224 );
			else
			if ( word0 >= 216 && word0 <= 222 )
				( (short[])blob.slots[0] )[j] = (short)( word0 - 216 + 248 );
		}

	}

	/**
	 * Tag 32 works out the level from the balance in ints[1]; wrappers pass on to their wallet.
	 */
	public static void updateLayout( Blob blob )
	{
		switch ( blob.tag )
		{
		case 94:
			updateLayout( (Blob)blob.slots[0] );
			break;

		case 32:
		{
			// The search starts at the stored level, so the level only rises here, except for the
			// drop to 0 below 1.
			int i = getLevel( blob );
			if ( blob.ints[1] < getLevelThreshold( 1 ) )
			{
				i = 0;
			} else
			{
				// A balance of 60000 passes 1, 10001 and 50001 and stops at 250001, giving level
				// 3.
				for ( ; i < 5 && blob.ints[1] >= getLevelThreshold( i + 1 ); i++ );
				// Level 6 needs 10000001 or more.
				if ( i == 5 && blob.ints[1] >= 10000001 )
					i = 6;
			}
			int j = i;
			boolean flag = false;
			if ( i != blob.ints[2] )
			{
				if ( i > blob.ints[2] )
					flag = true;
				else
					flag = false;
				blob.ints[2] = j;
			}
			// GameHelper.onLevelChanged is called every time, with true only when the level rose.
			GameHelper.onLevelChanged( flag, blob );
			break;
		}

		default:
			updateLayout( (Blob)blob.slots[5] );
			break;
		}
	}

	/**
	 * Starts a round: the model's counters are reset, the bet is taken from the wallet, and
	 * ints[2] keeps the stake as a negative number.
	 */
	public static void refreshView( Blob blob )
	{
		// A tag-42 model whose shortValues[2] was 0 first posts step 17.
		if ( blob.shortValues[2] == 0 && blob.tag == 42 )
		{
			blob.ints[4] = 17;
			postRedraw( blob );
		}
		blob.shortValues[2] = 0;
		blob.ints[3] = 0;
		blob.ints[2] = 0;
		// A bet of 50 takes 50 off the wallet, and ints[2] becomes -50, the value retakeStake
		// applies again.
		int i = -GameHelper.getBet( blob );
		addToBalance( i, (Blob)blob.slots[5] );
		blob.ints[2] = i + blob.ints[2];
		Game.checkBankruptcy( (Blob)blob.slots[5] );
	}

	/**
	 * Finds the last key not above i in a createBuffer array: [0] is the key count, [5] a fallback
	 * key, [6] the cached index and the keys start at [7].
	 */
	public static int findIndexSorted( int i, short aword0[] )
	{
		// first try the cached index and its successor
		if ( aword0[6] != -1 )
		{
			// The cached index and the one after it are tried first.
			short word0 = aword0[6];
			short word1;
			if ( word0 < aword0[0] - 1 )
				word1 = (short)( word0 + 1 );
			else
				word1 = 0;
			if ( aword0[7 + word0] <= i && ( word1 == 0 || aword0[7 + word1] > i ) )
				return word0;
			short word2;
			if ( word1 < aword0[0] - 1 )
				word2 = (short)( word1 + 1 );
			else
				word2 = 0;
			if ( aword0[7 + word1] <= i && ( word2 == 0 || aword0[7 + word2] > i ) )
			{
				aword0[6] = word1;
				return word1;
			}
		}
		// Binary search over the keys: with keys 0 and 350, i = 200 gives 0.
		int k = aword0[0] >> 1;
		int i1 = aword0[0] - 1;
		int l = 0;
		while ( i1 != l )
		{
			short word3 = aword0[7 + k];
			if ( word3 < i )
			{
				l = k;
				int j1 = i1 - k >> 1;
				if ( j1 <= 0 )
					j1 = 1;
				k += j1;
				continue;
			}
			if ( word3 <= i )
			{
				aword0[6] = (short)k;
				return k;
			}
			i1 = k - 1;
			k = i1 - ( i1 - l >> 1 );
		}
		// An i below every key clears the cache and retries with the fallback key [5] when it is
		// nonzero and differs; otherwise -1.
		if ( l == 0 && aword0[7] > i )
		{
			aword0[6] = -1;
			if ( aword0[5] != 0 && aword0[5] != i )
				return findIndexSorted( aword0[5], aword0 );
			return -1;
		}
		aword0[6] = (short)l;
		return l;
	}

	/**
	 * Sets the two texts in slots[4] and shows the first only when its text differs from the old
	 * one.
	 */
	public static void setBoundsCentered( Blob blob, Blob blob1, Blob blob2 )
	{
		if ( blob == null )
			return;
		boolean flag = false;
		// hasSameShape compares the text contents.
		if ( ( (Blob[])blob2.slots[4] )[0] == null || !hasSameShape( ( (Blob[])blob2.slots[4] )[0], blob ) )
			flag = true;
		( (Blob[])blob2.slots[4] )[0] = null;
		( (Blob[])blob2.slots[4] )[0] = new Blob( blob, 76 );
		( (Blob[])blob2.slots[4] )[1] = null;
		if ( blob1 != null )
		{
			( (Blob[])blob2.slots[4] )[1] = new Blob( blob1, 76 );
			blob2.ints[0] = 0;
		}
		// A second text resets the alternation index ints[0] to 0.
		if ( flag )
			Engine.setLabelText( ( (Blob[])blob2.slots[4] )[0], blob2 );
	}

	/**
	 * Gives 189 for 0, 1 for 1, 124 for 2 and 3, and 141 otherwise.
	 */
	public static int getOffsetForType( int i, Blob blob )
	{
		int j = 0;
		if ( i == 0 )
			j = 179;
		else
		if ( i == 1 )
			j = -9;
		else
		if ( i == 2 || i == 3 )
			j = 114;
		else
			j = 131;
		return j + 10;
	}

	/**
	 * Takes the first entry off a list with head slots[1], tail slots[0] and count ints[0]; each
	 * entry's slots[0] holds two links.
	 */
	public static void unlinkNode( Blob blob )
	{
		Blob blob1 = (Blob)blob.slots[1];
		if ( blob1 == null )
			return;
		// A single entry clears head and tail.
		if ( blob1 == (Blob)blob.slots[0] )
		{
			blob.slots[1] = null;
			blob.slots[0] = null;
		} else
		{
			// Otherwise the next entry becomes the head and both links between them are cleared.
			blob.slots[1] = ( (Blob[])blob1.slots[0] )[0];
			( (Blob[])blob1.slots[0] )[0] = null;
			( (Blob[])( (Blob)blob.slots[1] ).slots[0] )[1] = null;
		}
		blob.ints[0] = blob.ints[0] - 1;
	}

	/**
	 * Event 5 runs step j of the round and event 1 runs the game's action; others go to the base
	 * handler.
	 */
	private static boolean handleMessage( Blob blob, int i, int j, Blob blob1 )
	{
		boolean flag = false;
		if ( 5 == i )
		{
			if ( blob1.tag != 183 )
			{
				Game.handleState( j, blob1 );
			} else
			{
				Game.handleState( j, blob1 );
				// Tag 183 plays effect 23 when step 6 finishes the round.
				if ( j == 6 && GameHelper.isFinished( (Blob)blob1.slots[6] ) )
					Engine.playEffect( 23, false, (Blob)( (Blob)Game.getGameRoot().slots[10] ).slots[10] );
			}
			GameHelper.stepRound( j, blob1 );
			flag = true;
		} else
		if ( 1 == i )
		{
			Game.handleAction( (Blob)blob1.slots[6] );
			Engine.updateSoftKeys( blob1 );
			flag = true;
		}
		if ( !flag && !GameHelper.handleBaseEvent( blob, i, j, blob1 ) )
			return false;
		else
			return true;
	}

	/**
	 * Tells the screen (slots[4]) of the model's new state: in counter 5, models 42, 174 and 108
	 * send events 9, 8 and 6, matching the events screens 107, 183 and 73 handle.
	 */
	public static void postRedraw( Blob blob )
	{
		switch ( blob.tag )
		{
		case 42:
			if ( Game.getCounterValue( blob ) == 5 )
				dispatchEvent( null, 9, blob.ints[4], blob );
			else
				dispatchEvent( null, 5, blob.ints[1], blob );
			break;

		case 174:
			if ( Game.getCounterValue( blob ) == 5 )
				dispatchEvent( null, 8, blob.ints[4], blob );
			else
				dispatchEvent( null, 5, blob.ints[1], blob );
			break;

		case 108:
			if ( Game.getCounterValue( blob ) == 5 )
				dispatchEvent( null, 6, blob.ints[4], blob );
			else
				dispatchEvent( null, 5, blob.ints[1], blob );
			break;

		default:
			dispatchEvent( null, 5, blob.ints[1], blob );
			break;
		}
	}

	/**
	 * Reads x, y, width and height as shorts, then the flag from bit 0 of one byte.
	 */
	public static void readState( Blob blob, Blob blob1 )
	{
		blob1.saved = Engine.readShort( blob );
		blob1.limit = Engine.readShort( blob );
		blob1.extra = Engine.readShort( blob );
		blob1.mode = Engine.readShort( blob );
		// Only bit 0 is used.
		short word0 = ( Game.readByte( blob ) & 1 ) != 0 ? (short)1 : (short)0;
		blob1.flag = word0;
	}

	/**
	 * Fills ablob 4 and 5 from elements 0 and 1, 2 and 3 from 2 and 3, 6 and 7 from 4 and 5, and 0
	 * from 6; ablob[1] is left alone.
	 */
	public static void setupButtons( Blob blob, Blob ablob[] )
	{
		Blob blob1 = (Blob)blob.slots[0];
		for ( int i = 0; i < 2; i++ )
		{
			ablob[4 + i] = (Blob)Engine.takeNextElement( 0 + i, blob1 );
			ablob[2 + i] = (Blob)Engine.takeNextElement( 2 + i, blob1 );
			ablob[6 + i] = (Blob)Engine.takeNextElement( 4 + i, blob1 );
		}

		ablob[0] = (Blob)Engine.takeNextElement( 6, blob1 );
	}

	/**
	 * Splits an amount into unit counts: ai[9] counts 50000s, and each decimal digit d at place p
	 * puts 1 in ai[2p+1] when d is 5 or more and the rest in ai[2p].
	 */
	public static void getDigits( int i, int ai[] )
	{
		for ( int j = 0; j < ai.length; j++ )
			ai[j] = 0;

		int i1 = 50000;
		// Example 1270: place 1 digit 7 gives ai[3]=1 and ai[2]=2, place 2 gives ai[4]=2, place 3
		// gives ai[6]=1.
		for ( ; i >= i1; i -= i1 )
			ai[9]++;

		int k = 0;
		int k1;
		// After the 50000s, at most five places remain, so the loop writes no further than ai[8];
		// a negative amount leaves everything 0.
		for ( ; i > 0; i = k1 )
		{
			k1 = i / 10;
			int l = i - k1 * 10;
			if ( l >= 5 )
			{
				ai[k * 2 + 1]++;
				l -= 5;
			}
			if ( l > 0 )
				ai[k * 2] += l;
			k++;
		}

	}

	/**
	 * Gives code j to every item whose code is i.
	 */
	public static void setValueAt( Blob blob, int i, int j )
	{
		int k = blob.ints[1];
		for ( int l = 0; l < k; l++ )
			if ( ( (Blob[])blob.slots[4] )[l].shortValues[5] == i )
				setCode( (short)j, ( (Blob[])blob.slots[4] )[l] );

	}

	/**
	 * Moves cell j's amount into cell i (keeping i's count) and resets cell j to count 1 and
	 * amount 0.
	 */
	private static void setCellPair( int i, int j, Blob blob )
	{
		Blob blob1 = ( (Blob[])blob.slots[13] )[i];
		GameHelper.setSlotAmount( i, blob1.ints[1], blob1.ints[0] + ( (Blob[])blob.slots[13] )[j].ints[0], blob );
		GameHelper.setSlotAmount( j, 1, 0, blob );
	}

	/**
	 * Takes element 0 of slots[2] into slots[5], sets the form state ints[1] to 3 and takes
	 * element 6 into slots[9].
	 */
	public static void setBuffer( Blob blob )
	{
		Blob blob1 = (Blob)blob.slots[2];
		Blob blob2 = (Blob)Engine.takeNextElement( 0, blob1 );
		blob.slots[5] = blob2;
		blob1.ints[1] = 3;
		Game.configureNode( (Blob)blob.slots[4] );
		Blob blob3 = (Blob)Engine.takeNextElement( 6, (Blob)blob.slots[2] );
		blob.slots[9] = blob3;
	}

	/**
	 * True when the round is finished and ended on the special result; other models need the
	 * slots[7] hand to be natural while the slots[6] hand is not.
	 */
	public static boolean isBusy( Blob blob )
	{
		boolean flag = false;
		switch ( blob.tag )
		{
		case 42:
			if ( GameHelper.isFinished( blob ) && Game.isTerminal( blob ) )
				flag = true;
			break;

		case 174:
			if ( GameHelper.isFinished( blob ) && Game.isTerminal( blob ) )
				flag = true;
			break;

		default:
			if ( GameHelper.isFinished( blob ) && isNatural( (Blob)blob.slots[7] ) && !isNatural( (Blob)blob.slots[6] ) )
				flag = true;
			break;
		}
		if ( flag )
			return true;
		else
			return false;
	}

	/**
	 * Copies i bytes at position ints[1] and moves it on; ints[2] and ints[3] rise with it to the
	 * furthest position written.
	 */
	public static int writeBytes( byte abyte0[], int i, Blob blob )
	{
		System.arraycopy( abyte0, 0, (byte[])blob.slots[0], blob.ints[1], i );
		blob.ints[1] += i;
		if ( blob.ints[1] > blob.ints[2] )
		{
			blob.ints[2] = blob.ints[1];
			blob.ints[3] = blob.ints[1];
		}
		return i;
	}

	/**
	 * Each byte's bit 0 says another byte follows: bytes 0x05, 0x02 give 2 and then 2<<6 = 128, so
	 * 130.
	 */
	public static short readVarInt( Blob blob )
	{
		byte byte0 = Game.readByte( blob );
		int k = byte0 >> 1;
		if ( ( byte0 & 1 ) != 0 )
		{
			byte byte1 = Game.readByte( blob );
			// The second byte supplies bits 7 and up, and a third byte supplies bits 14 and up.
			k = byte1 << 6 & ~0x7f | k & 0x7f;
			if ( ( byte1 & 1 ) != 0 )
				k = Game.readByte( blob ) << 13 & ~0x3fff | k & 0x3fff;
		}
		return (short)k;
	}

	/**
	 * Index -1 means the current hand, chosen by the flag byte.
	 */
	public static Blob getChildAt( int i, Blob blob )
	{
		if ( blob.tag != 108 )
		{
			int j = i;
			if ( i == -1 )
				j = (byte)blob.flag;
			return ( (Blob[])blob.slots[0] )[j];
		}
		Blob blob1;
		// Tag 108 uses 2 for the slots[6] hand, lower indexes for the hands in slots[7], and null
		// past them.
		if ( i == 2 )
			blob1 = (Blob)blob.slots[6];
		else
		if ( i < getChildCount( (Blob)blob.slots[7] ) )
			blob1 = getChildAt( i, (Blob)blob.slots[7] );
		else
			blob1 = null;
		return blob1;
	}

	public static void refreshTimer( Blob blob )
	{
		// A game model tells its screen of the new state instead.
		if ( blob.tag == 42 || blob.tag == 108 || blob.tag == 174 )
		{
			postRedraw( blob );
			return;
		}
		// Other nodes hide slots[6] and restart timer 1 with ints[5], unless that is -1.
		if ( (Blob)blob.slots[6] != null )
			Game.setActive( false, (Blob)blob.slots[6] );
		if ( blob.ints[5] != -1 )
		{
			( (Blob[])blob.slots[10] )[1].ints[1] = blob.ints[5];
			Engine.restart( ( (Blob[])blob.slots[10] )[1] );
		}
	}

	/**
	 * The index given to the wallet is 1 for tag 42, 2 for tag 174 and 0 for other models, the
	 * same indexes updateCounts passes.
	 */
	public static void setBet( int i, Blob blob )
	{
		switch ( blob.tag )
		{
		case 42:
			GameHelper.setAmountFor( 1, i, (Blob)blob.slots[5] );
			break;

		case 174:
			GameHelper.setAmountFor( 2, i, (Blob)blob.slots[5] );
			break;

		default:
			GameHelper.setAmountFor( 0, i, (Blob)blob.slots[5] );
			break;
		}
	}

	/**
	 * True when both texts have the same length and the same entries.
	 */
	public static boolean hasSameShape( Blob blob, Blob blob1 )
	{
		int j = Engine.stringLength( (short[])blob1.slots[0] );
		if ( Engine.stringLength( (short[])blob.slots[0] ) != j )
			return false;
		short aword0[] = (short[])blob.slots[0];
		for ( int l = 0; l < j; l++ )
			if ( ( (short[])blob1.slots[0] )[l] != aword0[l] )
				return false;

		return true;
	}

	/**
	 * Returns the first of five items whose code maps to language i, or 0 when none does.
	 */
	public static int findSlotIndex( int i, Blob blob )
	{
		for ( int j = 0; j < 5; j++ )
			if ( i == Engine.languageForKey( (int)( (Blob[])( (Blob)blob.slots[12] ).slots[4] )[j].shortValues[5] ) )
				return j;

		return 0;
	}

	/**
	 * -1 when no item has code i.
	 */
	public static int findChildSlot( Blob blob, int i )
	{
		int j = blob.ints[1];
		for ( int k = 0; k < j; k++ )
			if ( ( (Blob[])blob.slots[4] )[k].shortValues[5] == i )
				return k;

		return -1;
	}

	/**
	 * Copies the text entries as chars; accessRecordStore uses the result as the store name.
	 */
	public static String toStringValue( Blob blob )
	{
		int length = Engine.stringLength( (short[])blob.slots[0] );
		char achar[] = new char[length];
		int j = 0;
		for ( int k = 0; k < length; k++ )
			achar[k] = (char)( (short[])blob.slots[0] )[j++];

		return new String( achar );
	}

	/** Wallet (tag 94 -> tag 32): number of slot lines played, ints[3]. */
	public static void applyCount( int i, Blob blob )
	{
		if ( blob.tag != 94 )
			blob.ints[3] = i;
		else
			applyCount( i, (Blob)blob.slots[0] );
	}

	/**
	 * The balance stops at 99999999 and has no lower limit; saved is reset to 0 on every change.
	 */
	public static void addToBalance( int i, Blob blob )
	{
		if ( blob.tag != 94 )
		{
			blob.saved = 0;
			blob.ints[1] += i;
			if ( blob.ints[1] > 99999999 )
				blob.ints[1] = 99999999;
		} else
		{
			addToBalance( i, (Blob)blob.slots[0] );
		}
	}

	/**
	 * Natural means two cards worth 21; a player (tag 164) needs exactly one hand, and that hand
	 * natural.
	 */
	public static boolean isNatural( Blob blob )
	{
		if ( blob.tag != 164 )
		{
			if ( (byte)blob.mode == 2 && Engine.handValue( true, false, blob ) == 21 )
				return true;
			else
				return false;
		}
		if ( (byte)blob.mode == 1 && isNatural( ( (Blob[])blob.slots[0] )[0] ) )
			return true;
		else
			return false;
	}

	/**
	 * Appends at index mode and raises mode; a player (tag 164) appends to the hand picked by its
	 * flag.
	 */
	public static void appendShort( short word0, Blob blob )
	{
		if ( blob.tag != 164 )
		{
			short aword0[] = (short[])blob.slots[0];
			byte byte0 = (byte)blob.mode;
			blob.mode = (byte)( byte0 + 1 );
			aword0[byte0] = word0;
		} else
		{
			appendShort( word0, ( (Blob[])blob.slots[0] )[(byte)blob.flag] );
		}
	}

	public static int mapCode( int i, int j )
	{
		int k = -1;
		switch ( i )
		{
		case 0:
			k = 8;
			break;

		case 1:
			k = 7;
			break;

		case 2:
			k = 9;
			break;

		case 3:
		{
			int l;
			if ( j == 0 )
				l = 0;
			else
			if ( j == 1 )
				l = 1;
			else
				l = 2;
			k = 7 + l;
			break;
		}

		case 4:
		{
			int i1;
			if ( j == 0 )
				i1 = 2;
			else
			if ( j == 1 )
				i1 = 1;
			else
				i1 = 0;
			k = 7 + i1;
			break;
		}

		default:
			break;
		}
		return k;
	}

	/**
	 * Tag 135 stores its size; a store counts 8 plus its entries; other entries count 4 for the
	 * leading int plus their bytes, as writeSaveData writes them.
	 */
	public static int getSize( Blob blob )
	{
		if ( blob.tag == 135 )
			return blob.ints[1];
		if ( blob.tag == 57 )
		{
			int i = 8;
			for ( int j = 0; j < blob.ints[0]; j++ )
				i += getSize( ( (Blob[])blob.slots[0] )[j] );

			return i;
		} else
		{
			return 4 + Game.getSizeOfNode( blob );
		}
	}

	/**
	 * Follows wrappers to the tag-32 wallet, whose ints[2] is the level.
	 */
	public static int getLevel( Blob blob )
	{
		switch ( blob.tag )
		{
		case 94:
			return getLevel( (Blob)blob.slots[0] );

		case 147:
			return getLevel( Engine.getWallet() );

		case 32:
			return blob.ints[2];

		default:
			return getLevel( (Blob)blob.slots[5] );
		}
	}

	/**
	 * Only tag 21: sends -64 to the node in slots[10].slots[4], then writes the first save store
	 * entry.
	 */
	public static void initComponent( Blob blob )
	{
		if ( blob.tag != 21 )
			return;
		checkKey( -64, (Blob)( (Blob)blob.slots[10] ).slots[4] );
		Engine.syncRecordStore( 1, ( (Blob[])GameHelper.getSaveStore().slots[0] )[0] );
	}

	/**
	 * Two keys: ints[0] at time 0 and i at 500.
	 */
	public static void setScrollBounds( int i, Blob blob )
	{
		int ai[] = { blob.ints[0] };
		int ai1[] = { i };
		Game.packSamples( 0, (short)0, ai, (short[])blob.slots[3] );
		Game.packSamples( 1, (short)500, ai1, (short[])blob.slots[3] );
	}

	/**
	 * Returns the previous mode; mode 3 puts 0 in cells 26 and 27, any other mode 5 and 6.
	 */
	public static int switchMode( int i, Blob blob )
	{
		int j = blob.ints[0];
		blob.ints[0] = i;
		Blob blob1 = Game.getGameRoot();
		if ( i == 3 )
		{
			Game.setCellValue( 26, 0, blob1 );
			Game.setCellValue( 27, 0, blob1 );
		} else
		{
			Game.setCellValue( 26, 5, blob1 );
			Game.setCellValue( 27, 6, blob1 );
		}
		return j;
	}

	/**
	 * Restarts timer 0 with ints[4], unless that is -1.
	 */
	public static void resetTimerSlots( Blob blob )
	{
		if ( blob.ints[4] != -1 )
		{
			( (Blob[])blob.slots[10] )[0].ints[1] = blob.ints[4];
			Engine.restart( ( (Blob[])blob.slots[10] )[0] );
		}
	}

	/**
	 * Stores the result, turns off the first node of slots[0].slots[3] and starts closing the form
	 * in slots[2].
	 */
	public static void setTarget( int i, Blob blob )
	{
		blob.ints[0] = i;
		GameHelper.updateBoth( false, ( (Blob[])( (Blob)blob.slots[0] ).slots[3] )[0] );
		GameHelper.beginCloseForm( (Blob)blob.slots[2] );
	}

	/**
	 * Tag 183 uses slots[6], tag 158 slots[1] and others slots[13].
	 */
	public static Blob getBackingNode( Blob blob ) { return blob.tag != 183 ? ( blob.tag != 158 ? (Blob)blob.slots[13] : (Blob)blob.slots[1] ) : (Blob)blob.slots[6]; }

	/**
	 * Clamps to 0–255 (300 becomes 255) and keeps it in both mode and saved.
	 */
	public static void setVolume( short word0, Blob blob )
	{
		if ( word0 > 255 )
			word0 = 255;
		if ( word0 < 0 )
			word0 = 0;
		blob.mode = word0;
		blob.saved = blob.mode;
		for ( int i = 0; i < 1; i++ )
			GameHelper.applyVolume( (Blob)( (Blob[])blob.slots[1] )[i].slots[0] );

	}

	/**
	 * Sets cell 0 to hand 0's stake and starts its animation.
	 */
	public static void updateMenuCommands( Blob blob )
	{
		GameHelper.setSlotAmount( 0, 0, Engine.getHandStake( 0, (Blob)blob.slots[11] ), blob );
		GameHelper.startSlotAnimation( 0, 2, 9, 600, blob );
	}

	/**
	 * Fills the palette chunk at offset 33 of a PNG built by loadFromStream: the length, not
	 * counting the 4-byte CRC at the end of the palette bytes, then the type, then the data and
	 * CRC.
	 */
	private static void loadImage( byte abyte0[], byte abyte1[], Blob blob )
	{
		int i = abyte1.length - 4;
		abyte0[33] = 0;
		abyte0[34] = 0;
		abyte0[35] = (byte)( i >>> 8 );
		abyte0[36] = (byte)( i & 0xff );
		Game.putString( "PLTE", abyte0, 37 );
		System.arraycopy( abyte1, 0, abyte0, 41, abyte1.length );
		// mode and flag get the image's width and height, and slots[1] keeps the image.
		Image image = Image.createImage( abyte0, 0, abyte0.length );
		blob.mode = (short)image.getWidth();
		blob.flag = (short)image.getHeight();
		blob.slots[1] = image;
	}

	/**
	 * Loads package ints[1] into slots[1] and its first entry into slots[2].
	 */
	private static void initChild( Blob blob )
	{
		Blob blob1 = GameHelper.loadResource( blob.ints[1] );
		blob.slots[1] = blob1;
		blob.slots[2] = (Blob)( (Blob)blob.slots[1] ).slots[0];
	}

	/**
	 * Adds each parent's screen x minus that parent's pos: x 5 inside a parent at screen 20 with
	 * pos 3 gives 22.
	 */
	public static short getScreenX( Blob blob )
	{
		Blob blob1 = (Blob)blob.slots[1];
		if ( blob1 == null )
			return blob.saved;
		else
			return (short)( blob.saved + getScreenX( blob1 ) - blob1.pos );
	}

	/**
	 * Shows the count in slots[16] and sets the button states for at most 1 and for at or above
	 * the limit.
	 */
	public static void layoutSelf( Blob blob )
	{
		Blob blob1 = getBackingNode( blob );
		int i = getCount( blob1 );
		Blob blob2 = (Blob)blob.slots[16];
		GameHelper.setText( new Blob( i, 76 ), blob2 );
		boolean flag = i <= 1;
		boolean flag1 = i >= Engine.clampSelection( blob1 );
		Engine.setButtonStates( flag, flag1, blob );
	}

	/**
	 * True when balance plus bet is 0 or less; blob1 only decides when to step into the wallet.
	 */
	public static boolean fitsWithin( Blob blob, Blob blob1 )
	{
		if ( blob1.tag != 94 )
			return Engine.getBalance( blob ) + GameHelper.getBet( blob ) <= 0;
		else
			return fitsWithin( blob, (Blob)blob1.slots[0] );
	}

	/**
	 * Appends at the end of the child chain: parent slots[2] is the last child, slots[3] the
	 * first, and child slots[0] the next.
	 */
	public static void appendChild( Blob blob, Blob blob1 )
	{
		Blob blob2 = (Blob)blob1.slots[2];
		blob.slots[0] = null;
		if ( blob2 != null )
			blob2.slots[0] = blob;
		else
			blob1.slots[3] = blob;
		blob1.slots[2] = blob;
		GameHelper.invalidate( blob );
	}

	/**
	 * Takes the bet off the wallet's balance without the cap addToBalance applies.
	 */
	public static void reduceSize( Blob blob, Blob blob1 )
	{
		if ( blob1.tag != 94 )
		{
			int i = blob1.ints[1] - GameHelper.getBet( blob );
			blob1.ints[1] = i;
		} else
		{
			reduceSize( blob, (Blob)blob1.slots[0] );
		}
	}

	/**
	 * Hides the three boxes and colors the three views with the first color set.
	 */
	public static void updateOrder( Blob blob )
	{
		short aword0[] = ( (short[][])blob.slots[26] )[0];
		for ( int i = 2; i >= 0; i-- )
		{
			Game.setActive( false, ( (Blob[])blob.slots[23] )[i] );
			Engine.setColor( aword0, ( (Blob[])blob.slots[18] )[i] );
		}

	}

	/**
	 * A count of 5 in state 3, otherwise the request type.
	 */
	public static int getCount( Blob blob ) { return blob.ints[0] != 3 ? Engine.getRequestType( (Blob)blob.slots[5] ) : 5; }

	/**
	 * Centers the node in the area: 0, 0, 100, 50 with size 40 by 20 gives 30, 15.
	 */
	public static void setBoundsPositioned( short word0, short word1, short word2, short word3, Blob blob )
	{
		blob.saved = (short)( word0 + ( word2 - blob.extra >> 1 ) );
		blob.limit = (short)( word1 + ( word3 - blob.mode >> 1 ) );
	}

	public static boolean checkKey( int i, Blob blob ) { return blob.tag != 143 ? Engine.handleCommand( i, blob ) : Engine.handleCommand( i, blob ); }

	public static short getSlotValue( int i, Blob blob ) { return blob.tag != 159 ? ( (short[])blob.slots[0] )[i] : ( (short[])blob.slots[0] )[i]; }

	public static void resetRecords( Blob blob )
	{
		// A game model starts its round over: no state and no win yet.
		if ( blob.tag == 42 || blob.tag == 108 || blob.tag == 174 )
		{
			blob.ints[1] = 0;
			blob.ints[3] = 0;
			return;
		}
		// Other nodes reset the player and get a fresh two-entry array in slots[10], with ints[3]
		// set to 2.
		Engine.resetPlayer( blob );
		blob.slots[10] = null;
		blob.slots[11] = null;
		blob.slots[7] = null;
		blob.slots[10] = new Blob[2];
		blob.ints[3] = 2;
	}

	/**
	 * Writes one record (flag true) or reads the last one; the name comes from the node's text.
	 */
	public static byte[] accessRecordStore( Blob blob, byte abyte0[], int i, boolean flag )
	{
		String s = toStringValue( blob );
		RecordStore recordstore = null;
		// Before a write the old store is deleted, so it holds only the new record; a missing
		// store is ignored.
		if ( flag )
			try
			{
				RecordStore.deleteRecordStore( s );
			}
			catch ( Exception _ex ) { }
		try
		{
			recordstore = RecordStore.openRecordStore( s, flag );
			if ( flag )
			{
				// i of -1 writes the whole array.
				if ( i == -1 )
					i = abyte0.length;
				recordstore.addRecord( abyte0, 0, i );
			} else
			{
				// The last record is read, by ID nextRecordID - 1.
				abyte0 = recordstore.getRecord( recordstore.getNextRecordID() - 1 );
			}
		}
		catch ( Exception _ex )
		{
			// A failed write returns null, a failed read returns the array passed in; the store is
			// closed either way.
			if ( flag )
				abyte0 = null;
		}
		try
		{
			if ( recordstore != null )
				recordstore.closeRecordStore();
		}
		catch ( Exception _ex ) { }
		return abyte0;
	}

	/**
	 * True when slots[0] is empty and the record is queued or holds slots[3]; releaseResources
	 * clears both.
	 */
	public static boolean hasPendingRecord( Blob blob )
	{
		if ( (Blob)blob.slots[0] == null && ( Engine.isQueued( blob ) || (Blob)blob.slots[3] != null ) )
			return true;
		else
			return false;
	}

	/**
	 * Shifts the region by the origin x and pos.
	 */
	public static void moveBounds( short word0, short word1, short word2, short word3, Blob blob )
	{
		Game.setRegion( (short)( word0 + GameHelper.getOriginX( blob ) ), (short)( word1 + blob.pos ), word2, word3, blob );
	}

	/**
	 * Cancels slots[21][3] when any of the five flags in slots[23] is set.
	 */
	public static void resetStackSlots( Blob blob )
	{
		Blob blob1 = (Blob)blob.slots[23];
		for ( int i = 4; i >= 0; i-- )
			if ( Game.testFlag( i, blob1 ) )
			{
				Engine.cancelOperation( ( (Blob[])blob.slots[21] )[3] );
				return;
			}

	}

	/**
	 * Scrolls the view by the delta that brings the item into view.
	 */
	public static void layoutTarget( Blob blob, boolean flag, Blob blob1 )
	{
		short aword0[] = new short[2];
		Engine.computeScrollDelta( aword0, blob, flag, blob1 );
		Engine.moveBy( aword0[0], aword0[1], blob1 );
	}

	/**
	 * Stores i in the wallet's ints[3], the same field applyCount writes.
	 */
	public static void setIndexAt( int i, Blob blob )
	{
		if ( blob.tag != 94 )
		{
			blob.ints[3] = i;
		} else
		{
			setIndexAt( i, (Blob)blob.slots[0] );
		}
	}

	/**
	 * Selects without the third option and with the fourth.
	 */
	public static void selectListItem( int i, boolean flag, Blob blob ) { Engine.selectItem( i, flag, false, true, blob ); }

	/**
	 * Stores the opposite of flag: true leaves the flag 0; saved is reset only on a change.
	 */
	public static void setFlagsOn( boolean flag, Blob blob )
	{
		boolean flag1 = false;
		if ( (byte)blob.flag == 0 )
			flag1 = true;
		if ( flag != flag1 )
		{
			flag1 = !flag;
			blob.flag = (short)( flag1 ? 1 : 0 );
			blob.saved = 0;
		}
	}

	/**
	 * Makes a keyframe array: [0] key count, [1] byte2, [2] byte0, [3] byte1, [4] 1, [5] 0, [6] -1
	 * for no cached index, then the keys from [7] and data after.
	 */
	public static short[] createBuffer( short word0, byte byte0, byte byte1, byte byte2 )
	{
		// Example: 2, 2, 2 gives (8+1>>1) + 9 = 13 entries.
		short aword0[] = new short[( word0 * byte0 * byte2 + 1 >> 1 ) + ( 7 + word0 )];
		aword0[0] = word0;
		aword0[2] = byte0;
		aword0[3] = byte1;
		aword0[1] = byte2;
		aword0[4] = 1;
		aword0[5] = 0;
		aword0[6] = -1;
		return aword0;
	}

	/** Adds a card to a hand (tag 139), or to the current hand of a player's hands (tag 164). */
	public static void addCard( short card, Blob hand )
	{
		if ( hand.tag == 164 )
		{
			addCard( card, getChildAt( -1, hand ) );
			return;
		}
		( (short[])hand.slots[0] )[(byte)hand.mode] = card;
		hand.mode = (byte)( (byte)hand.mode + 1 );
	}

	/** Channel values are applied relative to the start (flag) or absolute. */
	public static void setFlipped( boolean relative, Blob channel ) { channel.flag = (short)( relative ? 1 : 0 ); }

	/** Moves the focus to the node; the int is not used. */
	public static void setFocus( int unused, Blob node ) { refreshChain( node ); }

	/** Takes the round's stake (game.ints[2], negative) off the wallet again. */
	public static void retakeStake( Blob game, Blob wallet ) { addToBalance( game.ints[2], wallet ); }

	/** No round of the game (or of a game screen's game) is in progress. */
	public static boolean isRoundIdle( Blob game )
	{
		// Game screens ask their model.
		if ( game.tag == 73 || game.tag == 98 || game.tag == 107 || game.tag == 183 )
			return isRoundIdle( (Blob)game.slots[6] );
		return GameHelper.isFinished( game );
	}

	/** Hides the three score boxes of the Blackjack table view. */
	public static void hideScoreBoxes( Blob view )
	{
		for ( int i = 0; i < 3; i++ )
			Game.setActive( false, ( (Blob[])view.slots[23] )[i] );
	}

	/**
	 * Gives the screen the command as if chosen there: a game screen takes its round steps
	 * (GameHelper.advanceAndCheck); what it does not take, such as the help pages, goes on to the
	 * command handler.
	 */
	public static void sendCommand( int command, Blob screen )
	{
		handleKey( command, screen );
	}

	/** Poker result (tag 159): the pay multiplier in tenths; a game model: the round's winnings. */
	public static int getMultiplier( Blob node )
	{
		// Other nodes keep the round's winnings in ints[3].
		if ( node.tag == 159 )
			return node.ints[0];
		return node.ints[3];
	}

	/** The round ended on the game's special result: a natural (Blackjack) or the jackpot. */
	public static boolean isSpecialType( Blob game )
	{
		if ( game.tag == 108 )
			return isNatural( (Blob)game.slots[7] );
		return Game.isTerminal( game );
	}

	/** The point x, y (screen coordinates) lies inside the view's rectangle. */
	public static boolean canPlaceAt( Blob unused, int x, int y, Blob view )
	{
		// Right and bottom edges are excluded.
		int left = getScreenX( view );
		int top = Game.getScreenY( view );
		return x >= left && y >= top && x < left + view.extra && y < top + view.mode;
	}

	/** The game model of a game screen (slots[6]) or of a dialog (slots[1]). */
	public static Blob getRefNode( Blob node )
	{
		// Tags that reach 180 keep it in slots[1].
		if ( Game.reachesIndex( node.tag, (short)180 ) )
			return (Blob)node.slots[1];
		return (Blob)node.slots[6];
	}
}
