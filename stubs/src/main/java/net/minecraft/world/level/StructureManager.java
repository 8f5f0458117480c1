// Stand-in for Minecraft's StructureManager: the structure starts of a level. Nothing generates
// structures here, so a level has the starts that were put in with addStart (none by default).
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(Level level) {
        this.level = level;
    }

    /** Stand-in only: records a structure start in this level. */
    public void addStart(StructureStart start) { starts.add(start); }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (StructureStart s : starts) {
            if (s.isValid() && s.getBoundingBox().isInside(pos)) return true;
        }
        return false;
    }

    public Map<Structure, LongSet> getAllStructuresAt(BlockPos pos) {
        Map<Structure, LongSet> map = new HashMap<>();
        for (StructureStart s : starts) {
            if (s.isValid() && s.getBoundingBox().isInside(pos)) {
                map.computeIfAbsent(s.getStructure(), k -> new LongOpenHashSet()).add(s.getChunkPos().toLong());
            }
        }
        return map;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) {
            if (s.getStructure() == structure && s.isValid() && s.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, structure);
    }
}
