/*
 * Looks up each symbol name given on the command line and prints its address, the data and
 * function names found there, and four memory units read from it. It then fetches PC, LR and SP,
 * prints each one, and prints the call stack before and after PC is overwritten with 0x480. Last,
 * it clears the registers, reads PC again and prints the ISA.
 */
import iar.rov.server.MemoryImage;
import iar.rov.server.SymbolTable;
import java.util.Arrays;

/**
 * Does the host's part: creates the SymbolTable (which loads tirtosplugin), then the
 * MemoryImage, and prints what each job gives; arguments are symbol names.
 */
public class RovHost
{
    public static void main(String[] args) throws Exception
    {
        SymbolTable sym = new SymbolTable();
        MemoryImage mem = new MemoryImage();
        int[] buf = new int[4];
        String[] regs = {"PC", "LR", "SP"};

        System.out.println("sections: " + mem.getSections());
        for (String name : args) {
            long addr = sym.getSymbolValue(name);
            System.out.println(name + " = 0x" + Long.toHexString(addr)
                + ", data " + Arrays.toString(sym.lookupDataSymbol(addr))
                + ", func " + Arrays.toString(sym.lookupFuncName(addr))
                + ", readMaus " + mem.readMaus(buf, addr, 4) + " " + Arrays.toString(buf));
        }
        System.out.println("fetch " + mem.jfetchRegisters(regs));
        for (String reg : regs) {
            // A register read fills only buf[0], so the other entries still hold memory from the
            // loop above.
            System.out.println(reg + ": " + mem.jreadRegister(buf, reg) + " 0x" + Integer.toHexString(buf[0]));
        }
        System.out.print("call stack:\n" + mem.jreadCallStack());
        mem.jwriteRegister(0x480, "PC");
        System.out.print("PC = 0x480, call stack:\n" + mem.jreadCallStack());
        mem.jclearRegisters();
        System.out.println("cleared, read PC: " + mem.jreadRegister(buf, "PC"));
        System.out.println("ISA: " + sym.getISA());
    }
}
