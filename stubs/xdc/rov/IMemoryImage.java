package xdc.rov;

/**
 * Stand-in for the host's xdc.rov.IMemoryImage: only the members this plug-in implements.
 */
public interface IMemoryImage
{
    boolean readMaus(int[] outBuf, long address, int numMaus) throws Exception;

    Sections getSections();
}
