/*
 * Each test writes target lines of the form "kind address value" to the file named by
 * TIRTOSPLUGIN_TARGET, then calls SymbolTable or MemoryImage and checks the result. getSections
 * reads the file again on each call, because rewriting it within one test changes what the next
 * call returns.
 */
package iar.rov.server;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;

/**
 * Each job as the host joins SymbolTable and MemoryImage, on a target file for the stand-in.
 */
public class MemoryImageTest
{
    private final SymbolTable sym = new SymbolTable();
    private final MemoryImage mem = new MemoryImage();
    private final int[] buf = new int[2];

    /**
     * Files.write truncates the file first, so no lines written by an earlier call remain.
     */
    private static void target(String... lines) throws Exception
    {
        Files.write(Paths.get(System.getenv("TIRTOSPLUGIN_TARGET")), Arrays.asList(lines));
    }

    @Test
    public void readMaus() throws Exception
    {
        // Values may be decimal or hex: 0x2a reads back as 42.
        target("mem 0x100 7", "mem 0x101 0x2a");
        assertTrue(mem.readMaus(buf, 0x100, 2));
        assertArrayEquals(new int[] {7, 42}, buf);
        // Two units from 0x101 would need 0x102, which has no mem line, so the read fails.
        assertFalse(mem.readMaus(buf, 0x101, 2));
    }

    @Test
    public void getSections() throws Exception
    {
        target("section 0x10 0x10",
            "data 0x20 __ROV_VALID_RANGE0_start__", "data 0x28 __ROV_VALID_RANGE0_end__",
            "data 0x30 __ROV_VALID_RANGE1_start__", "func 0x38 __ROV_VALID_RANGE1_end__",
            "data 0x40 __ROV_VALID_RANGE2_start__",
            "data 0x50 __ROV_VALID_RANGE4_start__", "data 0x58 __ROV_VALID_RANGE4_end__",
            "data 0x60 __UNUSED_SRAM_start__", "data 0x68 __UNUSED_SRAM_end__",
            "func 0x70 __UNUSED_FLASH_start__", "func 0x78 __UNUSED_FLASH_end__");
        // A start and end of different kinds still form a range (0x30-0x38). RANGE2 has no end and
        // is dropped, and RANGE4 is dropped too although it is complete.
        assertEquals("0x10-0x20, 0x20-0x28, 0x30-0x38, 0x60-0x68, 0x70-0x78", mem.getSections().toString());
        target("data 0x60 __UNUSED_SRAM_start__", "data 0x68 __UNUSED_SRAM_end__");
        // With no section or valid-range lines, the whole range 0x0-0x7fffffff is returned, even
        // though the UNUSED_SRAM bounds are present.
        assertEquals("0x0-0x7fffffff", mem.getSections().toString());
    }

    @Test
    public void getSymbolValue() throws Exception
    {
        target("func 0x40 f");
        assertEquals(0x40, sym.getSymbolValue("f"));
        assertEquals(-1, sym.getSymbolValue("g"));
        assertEquals(0, sym.getISA());
    }

    @Test
    public void lookupSymbols() throws Exception
    {
        target("data 0x20 a", "data 0x20 b", "func 0x40 f", "func 0x40 g");
        assertArrayEquals(new String[] {"a", "b"}, sym.lookupDataSymbol(0x20));
        assertArrayEquals(new String[] {"f", "g"}, sym.lookupFuncName(0x40));
        // Data and function names are kept apart: an address that has only function names gives an
        // empty array, not null.
        assertArrayEquals(new String[0], sym.lookupDataSymbol(0x40));
        assertArrayEquals(new String[0], sym.lookupFuncName(0x20));
    }

    @Test
    public void registers() throws Exception
    {
        target("reg PC 0x40", "reg LR 0x50");
        assertTrue(mem.jfetchRegisters(new String[] {"PC", "LR"}));
        // Fetching a register that the target does not list fails.
        assertFalse(mem.jfetchRegisters(new String[] {"SP"}));
        assertTrue(mem.jreadRegister(buf, "LR"));
        assertEquals(0x50, buf[0]);
        assertTrue(mem.jwriteRegister(0x60, "LR"));
        assertTrue(mem.jreadRegister(buf, "LR"));
        assertEquals(0x60, buf[0]);
        // Clearing drops every value that was fetched or written, so a later read fails.
        mem.jclearRegisters();
        assertFalse(mem.jreadRegister(buf, "LR"));
    }

    @Test
    public void callStack() throws Exception
    {
        target("reg PC 0x40", "reg LR 0x50", "func 0x40 f", "func 0x60 g");
        mem.jfetchRegisters(new String[] {"PC", "LR"});
        // The first frame is the function name at PC. LR, at 0x50, has no function and is printed
        // in hex.
        assertEquals("f\n0x50\n", mem.jreadCallStack());
        mem.jwriteRegister(0x60, "PC");
        assertEquals("g\n0x50\n", mem.jreadCallStack());
    }
}
