package iar.rov.server;

import xdc.rov.ISymbolTable;

/**
 * Symbol lookups backed by the native library loaded below.
 */
public class SymbolTable implements ISymbolTable
{
    /*
     *  ======== Static Initialization ========
     */
    static {
        // Runs once, when the class is first initialized, such as by new SymbolTable() in
        // MemoryImage; a missing library throws UnsatisfiedLinkError there.
        System.loadLibrary("tirtosplugin");
    }

    /*
     *  ======== jgetSymbolValue ========
     */
    private native long jgetSymbolValue(String symName);

    /*
     *  ======== jlookupDataSymbol ========
     */
    private native String[] jlookupDataSymbol(long address);

    /*
     *  ======== jlookupFuncName ========
     */
    private native String[] jlookupFuncName(long address);

    /*!
     *  ======== getSymbolValue ========
     *  Returns the value of the specified symbol.
     *
     *  @param symName symbol name
     *
     *  @return value associated with symName or -1 if symName is not
     *          defined
     */
    public long getSymbolValue(String symName)
    {
        // -1 means undefined, so a symbol whose value is -1 looks the same as a missing one.
        return (jgetSymbolValue(symName));
    }

    /*!
     *  ======== lookupDataSymbol ========
     *  Looks up the data symbol(s) at the given address.
     *
     *  A zero-length array is returned if no symbol can be found.
     *
     *  @param addr address of symbol
     *
     *  @return array containing the symbol(s) at address addr
     *          or a zero length array if no such symbol(s) exist
     */
    public String[] lookupDataSymbol(long addr)
    {
        String results[] = jlookupDataSymbol(addr);

        // A null from the native layer becomes an empty array, so callers never get null.
        if (results == null) {
            results = new String[0];
        }

        return (results);
    }

    /*!
     *  ======== lookupFuncName ========
     *  Looks up a symbol in the code range and returns its name.
     *
     *  A zero-length array is returned if no symbol can be found.
     *
     *  @param addr address of function
     *
     *  @return array containing name of symbol(s) at address addr
     *          or a zero length array if no such symbol(s) exist
     */
    public String[] lookupFuncName(long addr)
    {
        String results[] = jlookupFuncName(addr);

        // Same null-to-empty rule as lookupDataSymbol.
        if (results == null) {
            results = new String[0];
        }

        return (results);
    }

    /*!
     *  ======== getISA ========
     *  Get the target ISA
     *
     */
    public int getISA()
    {
        // Always reports ISA 0.
        return (0);
    }

}
