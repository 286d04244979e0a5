package iar.rov.server;

import xdc.rov.IMemoryImage;
import xdc.rov.ISymbolTable;
import xdc.rov.Sections;

/**
 * Reads target memory and registers and lists readable sections through native methods.
 */
public class MemoryImage implements IMemoryImage
{
    /**
     * Holder filled by jgetSections; each entry is passed to addSection as a base and a length.
     */
    public class Sects { public long base, len; }

    /*
     *  ======== jreadCallStack ========
     */
    public native String jreadCallStack();

    /*
     *  ======== jreadMaus ========
     *  Tells the JNI layer to read the specified number
     *  of MAUs at the specified address.  The implementation
     *  of this method is in the JNI library.  If this
     *  library has not been loaded (in the JNI layer) then
     *  you will get an UnsatisfiedLinkError being thrown.
     */
    private native boolean jreadMaus(int[] outBuf, long address, int numMaus);

    /*
     *  ======== jreadRegister ========
     *  Tells the JNI layer to read the specified
     *  register.  The implementation of this method is in
     *  the JNI library.
     *
     *  If the library has not been loaded (in the JNI layer)
     *  then you will get an UnsatisfiedLinkError being
     *  thrown.
     */
    public native boolean jreadRegister(int[] outBuf, String regName);

    /*
     *  ======== jwriteRegister ========
     *  Tells the JNI layer to write the specified
     *  register with the specified value.  The implementation of
     *  this method is in the JNI library.
     *
     *  If the library has not been loaded (in the JNI layer)
     *  then you will get an UnsatisfiedLinkError being
     *  thrown.
     */
    public native boolean jwriteRegister(long value, String regName);


    /*
     *  ======== jclearRegisters ========
     *  Tells the JNI layer to clear the registers.
     *
     *  If the library has not been loaded (in the JNI layer)
     *  then you will get an UnsatisfiedLinkError being
     *  thrown.
     */
    public native void jclearRegisters();

    /*
     *  ======== jfetchRegisters ========
     *  Tells the JNI layer to fetch (read) the specified registers.
     *
     *  If the library has not been loaded (in the JNI layer)
     *  then you will get an UnsatisfiedLinkError being
     *  thrown.
     */
    public native boolean jfetchRegisters(String regs[]);

    /*
     *  ======== jgetSections ========
     */
    private native Sects[] jgetSections();

    /*
     *  ======== readMaus ========
     *  Calls the native jreadMaus method.
     */
    public boolean readMaus(int[] outBuf, long address, int numMaus) throws Exception
    {
        return jreadMaus(outBuf, address, numMaus);
    }

    /*
     *  ======== getSections ========
     */
    public Sections getSections()
    {
        Sections sects = new Sections();

	try {
	    // A null array from the native layer throws NullPointerException at the loop below and
	    // lands in the catch.
	    Sects[] jsects = jgetSections();

	    for (int i = 0; i < jsects.length; i++) {
	        sects.addSection(jsects[i].base, jsects[i].len);
	    }

	    addUserSections(sects);
	}
	catch (Exception e) {
	    // Any Exception discards sections added so far and allows reads across one range from 0 to
	    // Integer.MAX_VALUE. An Error such as UnsatisfiedLinkError is not caught here.
	    sects = new Sections(); 
	    sects.addSection(0, Integer.MAX_VALUE);
	}

	return (sects);
    }

    /*
     *  ======== addUserSections ========
     */
    private final void addUserSections(Sections sects)
    {
        long start = 0;
        long size = 0;
        long end = 0;
        int  i = 0;

        ISymbolTable sym = new SymbolTable();

        // Probes __ROV_VALID_RANGE0, 1, 2, ... and stops at the first index with no _start__
        // symbol, so a gap in numbering hides later ranges. A start without an _end__ skips only
        // that index.
        while (start != -1) {
            String symName = "__ROV_VALID_RANGE" + i;
            start = sym.getSymbolValue(symName + "_start__");

            if (start != -1) {
                end = sym.getSymbolValue(symName + "_end__");

                if (end != -1) {
                    // Length is end minus start: start 0x1000 and end 0x1800 give a 0x800-long
                    // section.
                    sects.addSection(start, end - start);
                }
            }
            i++;
        }

        // Unused SRAM and flash ranges are added only when both their start and end symbols are
        // defined.
        start = sym.getSymbolValue("__UNUSED_SRAM_start__");
        if (start != -1) {
            end = sym.getSymbolValue("__UNUSED_SRAM_end__");

            if (end != -1) {
                sects.addSection(start, end - start);
            }
        }

        start = sym.getSymbolValue("__UNUSED_FLASH_start__");
        if (start != -1) {
            end = sym.getSymbolValue("__UNUSED_FLASH_end__");

            if (end != -1) {
                sects.addSection(start, end - start);
            }
        }
    }
}
