/*
 * Holds four lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a small case number used by switch statements. Each table has one slot
 * per enum constant; constants not listed keep 0, which a switch sends to its default branch.
 * Every fill sits in its own try block catching NoSuchFieldError, so class initialisation still
 * succeeds when a listed constant is missing at run time, leaving that slot at 0.
 */
package com.velreNo.MaherZain2016;

final class EnumSwitchMaps2
{
	
	static final int[]	$SwitchMap$com$velreNo$MaherZain2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[]	$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus;
	static final int[]	$SwitchMap$com$velreNo$MaherZain2016$PlaybackState;
	static final int[]	$SwitchMap$com$velreNo$MaherZain2016$RepeatMode;
	
	/**
	 * The PlaylistStatus, PlaybackState and RepeatMode arrays are created inside this block, each
	 * just before its own fills, since writing into a table that does not yet exist would throw.
	 */
	static
	{
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{}
		$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{}
		$SwitchMap$com$velreNo$MaherZain2016$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			// Example: the slot for PlaybackState.Paused holds 4 whatever its ordinal is, so a
			// switch using this table takes the branch numbered 4.
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (final NoSuchFieldError e)
		{}
		$SwitchMap$com$velreNo$MaherZain2016$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (final NoSuchFieldError e)
		{}
		try
		{
			EnumSwitchMaps2.$SwitchMap$com$velreNo$MaherZain2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (final NoSuchFieldError e)
		{}
	}
}
