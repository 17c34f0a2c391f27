package unnamed;

/**
 * Z piece, type and kind 6. Its cell offsets from the pivot are (0,0), (0,-1), (1,0) and (-1,-1).
 */
public final class TPiece
    extends Tetromino2
{

    public TPiece(BitBoard bitboard)
    {
        super(bitboard);
        xs[0] = 0;
        ys[0] = 0;
        xs[1] = 0;
        ys[1] = -1;
        xs[2] = 1;
        ys[2] = 0;
        xs[3] = -1;
        ys[3] = -1;
    }

    @Override
    public final byte getType()
    {
        return 6;
    }

    /**
     * Tests the piece shifted by (dx, dy) in the given rotation, with only the columns and cells of
     * that rotation checked. A rotation outside 0..3 is accepted unchecked.
     */
    @Override
    public final boolean canMove(int dx, int dy, int rotation)
    {
        BitBoard bitboard = grid;
        short x_ = (short)(x + dx);
        int y_ = (short)(y + dy);

        switch(rotation)
        {
        default:
            return true;

        case 0:
            if(x_ >= 1 && x_ < 9 && y_ < 40 && !bitboard.testMask(3, x_ - 1, y_ - 1) && !bitboard.testMask(3, x_, y_))
                return true;
            break;

        case 1:
            if(x_ >= 0 && x_ < 9 && y_ < 39 && !bitboard.isOccupied(x_ + 1, y_ - 1) && !bitboard.testMask(3, x_, y_))
            {
                y_++;
                if(!bitboard.isOccupied(x_, y_))
                    return true;
            }
            break;

        case 2:
            if(x_ >= 1 && x_ < 9 && y_ < 39 && !bitboard.testMask(3, x_ - 1, y_))
            {
                y_++;
                if(!bitboard.testMask(3, x_, y_))
                    return true;
            }
            break;

        // In this rotation x_ may reach 9.
        case 3:
            if(x_ >= 1 && x_ < 10 && y_ < 39 && !bitboard.isOccupied(x_, y_ - 1) && !bitboard.testMask(3, x_ - 1, y_))
            {
                y_++;
                if(!bitboard.isOccupied(x_ - 1, y_))
                    return true;
            }
            break;
        }
        return false;
    }

    /**
     * Checks the cells below the piece in the current rotation. The limit is y_ < 39 for a cell
     * one row below and y_ < 38 for two rows below. Other rotation values always pass.
     */
    @Override
    public final boolean canFall()
    {
        BitBoard bitboard = grid;
        short x_ = x;
        int y_ = y;

        switch(rotation)
        {
        default:
            return true;

        case 0:
            if(y_ < 39 && !bitboard.isOccupied(x_ - 1, y_))
            {
                y_++;
                if(!bitboard.testMask(3, x_, y_))
                    return true;
            }
            break;

        case 1:
            if(y_ < 38 && !bitboard.isOccupied(x_ + 1, y_ + 1))
            {
                y_ += 2;
                if(!bitboard.isOccupied(x_, y_))
                    return true;
            }
            break;

        case 2:
            if(y_ < 38 && !bitboard.isOccupied(x_ - 1, y_ + 1))
            {
                y_ += 2;
                if(!bitboard.testMask(3, x_, y_))
                    return true;
            }
            break;

        case 3:
            if(y_ < 38 && !bitboard.isOccupied(x_, y_ + 1))
            {
                y_ += 2;
                if(!bitboard.isOccupied(x_ - 1, y_))
                    return true;
            }
            break;
        }
        return false;
    }

    @Override
    public final int getKind()
    {
        return 6;
    }
}
