package unnamed;

public class ValueArray extends FourSlotTable
{
    public int[] values = null;
    
    public ValueArray(int size)
    {
        super(size);
        // super(size) has to run first so totalSize is known when the array is sized.
        this.values = new int[totalSize()];
        initialize();
    }
    
    public void onReset()
    {
    }

    @Override
    public final void readFrom(BufferStream stream)
    {
        // All values go through the stream before the base class data, and writeTo writes them in
        // the same order, so the two must stay matched.
        int count = totalSize();
        for (int i = 0; i < count; ++i)
        {
            values[i] = stream.readInt();
        }
        super.readFrom(stream);
    }

    public void reset()
    {
        onReset();
    }

    @Override
    public final void writeTo(BufferStream stream)
    {
        int count = totalSize();
        for (int i = 0; i < count; ++i)
        {
            stream.writeInt(values[i]);
        }
        super.writeTo(stream);
    }

    @Override
    public final int[] slotArray()
    {
        return values;
    }
    
    public final void resetAll()
    {
        // The row count comes from FourSlotTable.keyCount(), not from the size given to the
        // constructor.
        for (int i = 0; i < FourSlotTable.keyCount(); ++i)
        {
            clearRow(i);
        }
    }
    
    public final void initialize()
    {
        // Construction ends by running the onReset hook, which does nothing here.
        reset();
    }
}
