/*
 * Builds the same ordinal-to-case tables as EnumSwitchMap2, with identical numbering for
 * PlaylistStatus errors, PlayerState and RepeatMode. The tables are filled once when the class
 * initialises. Each entry is guarded by its own NoSuchFieldError catch, so a missing constant
 * leaves only its slot at 0.
 */
package com.fenvetor.missouri;

final class EnumSwitchMapAlt {
    
    /**
     * Indexed by ordinal and sized by values(), so no lookup goes out of range. Unlisted constants
     * read 0.
     */
    static final int[] errorTypeMap = new int[ PlaylistStatus.values().length ];
    static final int[] playerStateMap;
    static final int[] repeatModeMap;
    
    static {

        try {
            errorTypeMap[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
        } 
        catch ( NoSuchFieldError ex ) { }
        
        try {
            errorTypeMap[ PlaylistStatus.ERROR_LOADING.ordinal() ] = 2;
        } 
        catch ( NoSuchFieldError ex ) { 
        }
        
        try {
            errorTypeMap[ PlaylistStatus.ERROR_EXPANDING.ordinal() ] = 3;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        // For example, a Paused state reads 4. A PlayerState not listed reads 0.
        playerStateMap = new int[ PlayerState.values().length ];
        
        try {
            playerStateMap[ PlayerState.Preparing.ordinal() ] = 1;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        try {
            playerStateMap[ PlayerState.Stopped.ordinal() ] = 2;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        try {
            playerStateMap[ PlayerState.Playing.ordinal() ] = 3;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        try {
            playerStateMap[ PlayerState.Paused.ordinal() ] = 4;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        // Returns 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS respectively.
        repeatModeMap = new int[ RepeatMode.values().length ];
        
        try {
            repeatModeMap[ RepeatMode.OFF.ordinal() ] = 1;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        try {
            repeatModeMap[ RepeatMode.ONE_TRACK.ordinal() ] = 2;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
        try {
            repeatModeMap[ RepeatMode.ALL_TRACKS.ordinal() ] = 3;
        } 
        catch ( NoSuchFieldError ex ) {
        }
        
    }
}
