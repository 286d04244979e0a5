package xdc.rov;

/**
 * Stand-in for the host's xdc.rov.ISymbolTable: only the members this plug-in implements.
 */
public interface ISymbolTable
{
    long getSymbolValue(String symName);

    String[] lookupDataSymbol(long addr);

    String[] lookupFuncName(long addr);

    int getISA();
}
