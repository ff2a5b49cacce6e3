package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.util.Validator;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Default token position manager.
 */
public class DragDropTokenPositionManager implements TokenPositionManager{
    private TokenPositionComparator positionComparator = new TokenPositionComparator();
    private boolean shiftingEnabled;
    /**
     * Tokens are single-use and non-shifting unless configured otherwise.
     */
    private boolean singleUseTokens = true;
    /**
     * Kept sorted in ascending token sequence, so every loop below walks the positions in sequence
     * order.
     */
    private List<TokenPosition> tokenPositions = new ArrayList<TokenPosition>();

    /**
     * Creates and stores a TokenPosition for the specified token.
     * @param token The token to add.
     */
    public void addToken( Token token ){
        Validator.notNull( "token", token );
        tokenPositions.add( new TokenPosition( token ));
        // The comparator reads each position's current token, so every position must still hold
        // one when this sorts. Collections.sort is stable, so equal sequences keep their insertion
        // order.
        Collections.sort( tokenPositions, positionComparator );
    }

    /**
     * Returns the token at the specified point.
     * @param point The point
     * @return The token.  If no token found, null.
     */
    @Nullable
    public Token findTokenAt( Point point ){
        // Empty positions are skipped. Where bounds overlap, the lowest sequence wins.
        for( TokenPosition tokenPosition : tokenPositions ){
            Token token = tokenPosition.token;
            if(( token != null ) && ( token.getBounds().contains( point ))){
                return token;
            }
        }

        return null;
    }

    /**
     * Finds the sequence number for a token by its ident.
     * @param ident Ident of the token to find.
     * @return The sequence number of the specified ident, or -1 if one is not found.
     */
    private int getSequenceForIdent( String ident ){
        int seq = -1;

        for( TokenPosition tokenPosition : tokenPositions ){
            // Matches the ident the position was created with, not its current occupant, and
            // returns the position's sequence. With duplicate idents, the first position wins.
            if( tokenPosition.originalTokenIdent.equals( ident )){
                seq = tokenPosition.sequence;
                break;
            }
        }

        return seq;
    }

    /**
     * Returns the single-use flag state.
     * @return The flag.
     */
    public boolean isSingleUseTokens(){
        return singleUseTokens;
    }

    /**
     * Determines if a token resides within the token source.
     * @param token The token to find.
     * @return true if present, otherwise false.
     */
    public boolean isTokenPresent( Token token ){
        for( TokenPosition tokenPosition : tokenPositions ){
            Token existingToken = tokenPosition.token;
            // token must not be null. Tokens are matched by ident, not by instance.
            if(( existingToken != null ) && ( token.getIdent().equals( existingToken.getIdent()))){
                return true;
            }
        }

        return false;
    }

    /**
     * Removes a token logically from the token source, returning it if it is a single
     * instance. If multi-tokens are enabled, the original instance is not removed and
     * the caller is instead given a clone of the specified token. The original is
     * maintained.
     *
     * @param token The token to remove and return.
     * @return The token removed to the caller (may be same instance for single usage).
     */
    public Token pickupToken( Token token ){
        Validator.notNull( "token", token );
        if( !isTokenPresent( token )){
            throw new IllegalStateException( String.format(
                "Attempt to remove non-existing token ident '%s' from token source.", token.getIdent()));
        }

        // Removing a token leaves its position's token as null.

        Token resultToken;

        // Single-use hands out the same instance and empties its slot. Otherwise the original
        // stays in its slot and the caller gets a new instance.
        if( singleUseTokens ){
            resultToken = token;
            removeTokenFromPositions( resultToken );
        } else {
            resultToken = token.newInstance();
        }

        return resultToken;
    }

    /**
     * Removes a token logically from the token source (for visual removal). This version
     * highlights the fact that the token is removed logically first and visually second.
     * @param token The token to remove.
     */
    private void removeTokenFromPositions( Token token ){
        Validator.notNull( "token", token );
        for( TokenPosition tokenPosition : tokenPositions ){
            Token existingToken = tokenPosition.token;
            if(( existingToken != null ) && ( token.getIdent().equals( existingToken.getIdent()))){
                if( singleUseTokens ){
                    tokenPosition.token = null;
                }

                return;
            }
        }

        throw new IllegalStateException( String.format(
            "Token ident '%s' is not present on token source '%s' and so cannot be removed.", token.getIdent(), this ));
    }

    /**
     * When a token is "returned" to a token source that is supports multi-tokens, the token
     * instance is simply discarded. When it has to return to a single position token source,
     * it's easy. But what about a shifting token source? Then you could end up anywhere. Here's
     * what the algorithm does to determine a position for the returned token.
     * <p>
     * A single carry variable is set to the supplied token. As the algorithm progresses through
     * the tokens in the token source, a comparison is made by this algorithm between the carry
     * token sequence number and the sequence number (allocation position) of the token in the
     * slot being examined. Here's the steps:
     * <p>
     * <ol>
     *     <li> If the current slot is open (no token) then the "carry" token is placed in the slot
     *          and we are done.</li>
     *     <li> The sequence number for the token being examined in the slot is acquired. </li>
     *     <li> If the carry token sequence number is less than the sequence number in the current
     *          token position, then the carry token is put in the current position and the token
     *          previously in that position becomes the carry token.</li>
     *     <li> We then move to the next slot and repeat the process (see step 1).</li>
     * </ol>
     *
     * @param token The token to return.
     */
    public void returnTokenToPosition( Token token ){

        // Only need to do this for single use tokens - otherwise original instance
        // stays where it was all the time.

        if( !singleUseTokens ){
            // The returned multi-use token is discarded; its original never left its slot.
            return;
        }

        // See algorithm discussion above.

        if( shiftingEnabled ){
            Token carryToken = token;
            // An ident with no position gives -1, which ranks before every slot.
            int carrySeq = getSequenceForIdent( token.getIdent());
            for( TokenPosition tokenPosition : tokenPositions ){
                Token tokenInSlot = tokenPosition.token;
                if( tokenInSlot == null ){
                    setTokenInPosition( tokenPosition, carryToken );
                    return;

                } else {
                    int tisSeq = getSequenceForIdent( tokenInSlot.getIdent());
                    // For example, slots with sequences 0, 1 and 2 hold A, C and nothing, and B is
                    // returned with sequence 1. A stays, since 1 < 0 is false. B takes slot 1 and
                    // C becomes the carry, since 1 < 2. C then fills the empty slot 2.
                    if( carrySeq < tisSeq ){
                        setTokenInPosition( tokenPosition, carryToken );
                        carryToken = tokenInSlot;
                        carrySeq = tisSeq;
                    }
                }
            }

        } else {
            for( TokenPosition tokenPosition : tokenPositions ){
                // Without shifting, a token goes back only to its own original slot, and only
                // while that slot is empty.
                if(( tokenPosition.token == null ) && ( token.getIdent().equals( tokenPosition.originalTokenIdent ))){
                    setTokenInPosition( tokenPosition, token );
                    return;
                }
            }

            throw new IllegalStateException( String.format(
                "Token ident '%s' was dropped on token source '%s' but there were no open " +
                    "positions.", token.getIdent(), this ));
        }
    }

    /**
     * Sets the RuntimeConfiguration instance on this token source, scaling the token
     * positions from their original bounds.
     *
     * @param runtimeConfiguration The runtime configuration to use.
     */
    public void setRuntimeConfiguration( RuntimeConfiguration runtimeConfiguration ){
        Validator.notNull( "runtimeConfiguration", runtimeConfiguration );
        for( TokenPosition tokenPosition : tokenPositions ){
            // Scaling always starts from the original bounds, so repeated configuration changes do
            // not compound.
            tokenPosition.bounds.x = runtimeConfiguration.scale( tokenPosition.originalBounds.x );
            tokenPosition.bounds.y = runtimeConfiguration.scale( tokenPosition.originalBounds.y );
            tokenPosition.bounds.width = runtimeConfiguration.scale( tokenPosition.originalBounds.width );
            tokenPosition.bounds.height = runtimeConfiguration.scale( tokenPosition.originalBounds.height );
            if( tokenPosition.token != null ){
                tokenPosition.token.setRuntimeConfiguration( runtimeConfiguration );
                tokenPosition.token.setLocation( tokenPosition.bounds.x, tokenPosition.bounds.y );
            }
        }
    }

    /**
     * Sets the shifting enabled/disabled flag.
     * @param shiftingEnabled State of flag.
     */
    public void setShiftingEnabled( boolean shiftingEnabled ){
        this.shiftingEnabled = shiftingEnabled;
    }

    /**
     * Sets the single use/mult use token state.
     * @param singleUseTokens State of flag.
     */
    public void setSingleUseTokens( boolean singleUseTokens ){
        this.singleUseTokens = singleUseTokens;
    }

    /**
     * Sets a token in a specified token position and updates its location.
     * @param tokenPosition The token position.
     * @param token The token.
     */
    private void setTokenInPosition( TokenPosition tokenPosition, Token token ){
        tokenPosition.token = token;
        tokenPosition.token.setLocation( tokenPosition.bounds.x, tokenPosition.bounds.y );
        // The token takes the slot's sequence, so its sequence always reflects the slot it
        // occupies.
        tokenPosition.token.setSequence( tokenPosition.sequence );
    }

    /**
     * If shifting enabled, shuffle tokens in positions left to right.
     */
    public void shiftTokens(){
        // Runs only when shifting and single-use tokens are both enabled.
        if( shiftingEnabled && singleUseTokens ){
            int tokenCount = tokenPositions.size();
            for( int i = 0; i < tokenCount; i++ ){
                TokenPosition tokenPosition = tokenPositions.get( i );
                // This makes one pass in which each empty slot pulls from its right neighbour. For
                // example, [empty, A, B] becomes [A, B, empty].
                if(( tokenPosition.token == null ) && ( i + 1 < tokenCount )){
                    TokenPosition nextTokenPosition = tokenPositions.get( i + 1 );

                    // shift the next token into the empty current position
                    tokenPosition.token = nextTokenPosition.token;
                    // When the next slot is also empty, nothing moves and both slots stay empty.
                    nextTokenPosition.token = null;

                    // Alter the location if we actually did shift a token

                    if( tokenPosition.token != null ){
                        tokenPosition.token.setLocation( tokenPosition.bounds.x, tokenPosition.bounds.y );
                        tokenPosition.token.setSequence( tokenPosition.sequence );
                    }
                }
            }
        }
    }

    /**
     * The TokenPosition represents a rectangle on the token source that is occupied or
     * unoccupied by a token.
     */
    private class TokenPosition {
        Rectangle bounds;
        Rectangle originalBounds;
        String originalTokenIdent;
        int sequence;
        Token token;

        /**
         * Creates a new state tracking instance around the specified token.
         * @param token The token.
         */
        private TokenPosition( Token token ){
            // The original bounds, ident and sequence are captured here and never reassigned.
            // Lookups by ident still find this slot after other tokens have moved through it.
            Validator.notNull( "token", token );
            this.token = token;
            bounds = token.getBounds();
            originalBounds = token.getOriginalBounds();
            originalTokenIdent = token.getIdent();
            sequence = token.getSequence();
        }
    }

    private class TokenPositionComparator implements Comparator<TokenPosition> {
        public int compare( TokenPosition o1, TokenPosition o2 ){
            int i1 = o1.token.getSequence();
            int i2 = o2.token.getSequence();
            // Sorts in ascending sequence, for example 3 before 5. Comparing instead of
            // subtracting avoids int overflow.
            return ( i1 >= i2 ? ( i1 <= i2 ? 0 : 1 ) : -1 );
        }
    }
}
