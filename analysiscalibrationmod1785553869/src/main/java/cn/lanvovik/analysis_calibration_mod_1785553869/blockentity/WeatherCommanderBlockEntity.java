/*
 * Runs a powered controller that, while its master switch is on and energy covers a tick, holds
 * the day time fixed, holds the weather in a captured state and adds lightning near players during
 * thunderstorms. serverTick charges 1,000 energy per active tick, applies each enabled feature and
 * sets LIT from whether that tick ran. The public toggle and weather methods change the flags.
 * toggleTimeLock and toggleWeatherLock capture the current world state when switching on, and
 * setSunny, setRain and setThunder also rewrite the captured weather while that lock is on. Every
 * flag and captured value is saved and reloaded.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.blockentity;

import cn.lanvovik.analysis_calibration_mod_1785553869.block.custom.WeatherCommanderBlock;
import cn.lanvovik.analysis_calibration_mod_1785553869.capability.ModEnergyStorage;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.WeatherCommanderMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

/**
 * 天气指挥机方块实体。
 * <p>
 * 容量 10,000,000，启用时功耗 1,000/t。提供三条功能开关：
 * <ul>
 *   <li>时间锁：固定锁定时的游戏时间，每 tick setDayTime。</li>
 *   <li>天气锁：固定锁定时的天气，每 tick setWeatherParameters。</li>
 *   <li>雷暴增强：世界在雷暴时，每 tick 以 1/20 概率在随机在线玩家周围降下闪电。</li>
 * </ul>
 * 服务端每 tick 运行，耗电时亮方块；客户端不参与任何逻辑。
 */
public class WeatherCommanderBlockEntity extends BlockEntity implements MenuProvider {
    public static final int ENERGY_CAPACITY = 10_000_000;
    public static final int MAX_RECEIVE = 10_000_000;
    public static final int ENERGY_PER_TICK = 1_000;

    /**
     * 240,000 ticks of clear or rainy weather, set again on every active tick while the weather
     * lock holds, so the countdown is restarted each time.
     */
    private static final int LONG_WEATHER_TIME = 12_000 * 20;

    /**
     * Targets within a 24,000-tick day used by accelerateTime.
     */
    public static final long DAY_TIME = 0L;
    public static final long NOON_TIME = 6_000L;
    public static final long NIGHT_TIME = 13_000L;

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(ENERGY_CAPACITY, MAX_RECEIVE, 0);

    // 总开关。
    private boolean enabled = false;

    /**
     * timeLockValue holds the day time captured when the lock was switched on and is kept when the
     * lock is released.
     */
    private boolean timeLocked = false;
    private long timeLockValue = 0L;

    private boolean weatherLocked = false;
    // 天气锁维持的状态：雨锁/雷锁，实际天气由二者共同决定。
    private boolean rainLocked = false;
    private boolean thunderLocked = false;

    // 仅在世界正在下雷暴时生效。
    private boolean thunderBoost = false;

    /**
     * Indexes 0 to 3 carry energy and capacity as low and high 16-bit halves, e.g. 10,000,000 as
     * 38,528 and 152; indexes 4 to 7 carry the four switches as 1 or 0.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored() & 0xFFFF;
                case 1 -> (energyStorage.getEnergyStored() >> 16) & 0xFFFF;
                case 2 -> energyStorage.getMaxEnergyStored() & 0xFFFF;
                case 3 -> (energyStorage.getMaxEnergyStored() >> 16) & 0xFFFF;
                case 4 -> enabled ? 1 : 0;
                case 5 -> timeLocked ? 1 : 0;
                case 6 -> weatherLocked ? 1 : 0;
                case 7 -> thunderBoost ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored; the switches change only through the toggle methods on this entity.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return 8;
        }
    };

    public WeatherCommanderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WEATHER_COMMANDER.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, WeatherCommanderBlockEntity be) {
        if (level.isClientSide) return;
        be.serverTick();
    }

    private void serverTick() {
        if (this.level == null || this.level.isClientSide) return;
        if (!(this.level instanceof ServerLevel serverLevel)) return;

        // Disabled, or with less than 1,000 stored, the tick does nothing: no energy is spent, no
        // lock is applied and the block goes dark.
        boolean active = this.enabled && energyStorage.hasEnergy(ENERGY_PER_TICK);
        if (active) {
            energyStorage.consumeEnergy(ENERGY_PER_TICK);
            setChanged();

            if (this.timeLocked) {
                // Writing the captured value each active tick holds the clock still; with the lock
                // off the value is not used.
                serverLevel.setDayTime(this.timeLockValue);
            }
            // 天气锁用长时长参数反复设置同一天气，每 tick 阻止正常天气循环推进。
            if (this.weatherLocked) {
                maintainWeather(serverLevel);
            }
            // 闪电增强不调整天气，只在雷暴时额外降下闪电。
            if (this.thunderBoost && serverLevel.isThundering()) {
                boostLightning(serverLevel);
            }
        }

        setLit(active);
    }

    private void maintainWeather(ServerLevel serverLevel) {
        // Rain is checked first: with rainLocked false the held weather is clear regardless of
        // thunderLocked.
        if (!rainLocked) {
            serverLevel.setWeatherParameters(LONG_WEATHER_TIME, 0, false, false);
        } else if (!thunderLocked) {
            serverLevel.setWeatherParameters(0, LONG_WEATHER_TIME, true, false);
        } else {
            serverLevel.setWeatherParameters(0, LONG_WEATHER_TIME, true, true);
        }
    }

    private void boostLightning(ServerLevel serverLevel) {
        // 每 tick 1/20 概率。
        if (serverLevel.getRandom().nextInt(20) != 0) return;

        // Any player in this level can be chosen; with no one here nothing happens.
        List<ServerPlayer> players = serverLevel.players();
        if (players.isEmpty()) return;

        // One random player is picked per attempt, so with several players each is targeted about
        // equally often.
        ServerPlayer player = players.get(serverLevel.getRandom().nextInt(players.size()));
        // [-48,48] 只选目标玩家附近，不扩展到整个世界。
        int dx = serverLevel.getRandom().nextInt(97) - 48;
        int dz = serverLevel.getRandom().nextInt(97) - 48;
        // The vertical offset is 0 because the height comes from the heightmap lookup below.
        BlockPos base = player.blockPosition().offset(dx, 0, dz);
        // MOTION_BLOCKING gives the position just above the topmost motion-blocking block, so the
        // bolt lands on the surface, such as a treetop.
        BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, base);
        // Where the level reports no rain at that surface position, the attempt ends without a
        // bolt.
        if (!serverLevel.isRainingAt(surface)) return;

        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(serverLevel);
        // create can return null, in which case nothing is spawned.
        if (bolt != null) {
            // The 0.5 offsets centre the bolt on the block column.
            bolt.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D);
            serverLevel.addFreshEntity(bolt);
        }
    }

    private void setLit(boolean lit) {
        if (this.level == null) return;
        BlockState state = this.level.getBlockState(this.worldPosition);
        // States without the LIT property are left untouched.
        if (!state.hasProperty(WeatherCommanderBlock.LIT)) return;
        if (state.getValue(WeatherCommanderBlock.LIT) != lit) {
            this.level.setBlock(this.worldPosition, state.setValue(WeatherCommanderBlock.LIT, lit), 3);
        }
    }

    public void toggleEnabled() {
        // Only flips the switch; energy use and the lit state follow on the next serverTick.
        this.enabled = !this.enabled;
        setChanged();
    }

    public void toggleTimeLock() {
        this.timeLocked = !this.timeLocked;
        // Turning the lock on captures the current day time; on a level that is not a ServerLevel
        // the previous value is kept.
        if (this.timeLocked && this.level instanceof ServerLevel serverLevel) {
            this.timeLockValue = serverLevel.getDayTime();
        }
        setChanged();
    }

    public void toggleWeatherLock() {
        // Turning the lock off leaves rainLocked and thunderLocked as they were; they are
        // recaptured the next time it is turned on.
        this.weatherLocked = !this.weatherLocked;
        // 锁定起点取当前世界状态。
        if (this.weatherLocked && this.level instanceof ServerLevel serverLevel) {
            this.rainLocked = serverLevel.isRaining();
            this.thunderLocked = serverLevel.isThundering();
        }
        setChanged();
    }

    public void toggleThunderBoost() {
        this.thunderBoost = !this.thunderBoost;
        setChanged();
    }

    public void accelerateTime() {
        // Returns without change while the time lock is on or when not on the server.
        if (this.timeLocked || !(this.level instanceof ServerLevel serverLevel)) return;
        long dt = serverLevel.getDayTime();
        // floorMod keeps the time of day in 0 to 23,999 even for negative day times, and dayOffset
        // is the start of the current day; for 30,500 the offset is 24,000 and the time of day
        // 6,500, so the jump goes to night at 37,000.
        long dayOffset = dt - Math.floorMod(dt, 24000L);
        long tod = Math.floorMod(dt, 24000L);
        long next;
        if (tod < NOON_TIME) next = NOON_TIME;
        else if (tod < NIGHT_TIME) next = NIGHT_TIME;
        else next = DAY_TIME + 24000L;
        serverLevel.setDayTime(dayOffset + next);
        setChanged();
    }

    public void setSunny() {
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        // Without the weather lock this only sets clear weather for LONG_WEATHER_TIME; with it on,
        // the captured flags are also rewritten so maintainWeather keeps the new weather instead
        // of restoring the old one.
        serverLevel.setWeatherParameters(LONG_WEATHER_TIME, 0, false, false);
        if (this.weatherLocked) {
            this.rainLocked = false;
            this.thunderLocked = false;
        }
        setChanged();
    }

    public void setRain() {
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        // Same pattern as setSunny, with rain on and thunder off.
        serverLevel.setWeatherParameters(0, LONG_WEATHER_TIME, true, false);
        if (this.weatherLocked) {
            this.rainLocked = true;
            this.thunderLocked = false;
        }
        setChanged();
    }

    public void setThunder() {
        if (!(this.level instanceof ServerLevel serverLevel)) return;
        // Thunder is always set together with rain, matching the third case of maintainWeather.
        serverLevel.setWeatherParameters(0, LONG_WEATHER_TIME, true, true);
        if (this.weatherLocked) {
            this.rainLocked = true;
            this.thunderLocked = true;
        }
        setChanged();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTimeLocked() {
        return timeLocked;
    }

    public boolean isWeatherLocked() {
        return weatherLocked;
    }

    public boolean isThunderBoost() {
        return thunderBoost;
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    public ContainerData getContainerData() {
        return data;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.analysis_calibration_mod_1785553869.weather_commander");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new WeatherCommanderMenu(
                containerId,
                playerInventory,
                this.data,
                ContainerLevelAccess.create(this.level, this.worldPosition),
                this.worldPosition.immutable()
        );
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Every switch and captured value is saved, so locks resume with the same targets after a
        // reload.
        tag.putInt("energy", energyStorage.getEnergyStored());
        tag.putBoolean("enabled", enabled);
        tag.putBoolean("timeLocked", timeLocked);
        tag.putLong("timeLockValue", timeLockValue);
        tag.putBoolean("weatherLocked", weatherLocked);
        tag.putBoolean("rainLocked", rainLocked);
        tag.putBoolean("thunderLocked", thunderLocked);
        tag.putBoolean("thunderBoost", thunderBoost);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as 0 or false, so an entity without saved data starts disabled with
        // every lock off.
        energyStorage.setEnergy(tag.getInt("energy"));
        enabled = tag.getBoolean("enabled");
        timeLocked = tag.getBoolean("timeLocked");
        timeLockValue = tag.getLong("timeLockValue");
        weatherLocked = tag.getBoolean("weatherLocked");
        rainLocked = tag.getBoolean("rainLocked");
        thunderLocked = tag.getBoolean("thunderLocked");
        thunderBoost = tag.getBoolean("thunderBoost");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is empty and the data packet below is built from it, so block updates
        // carry none of the switches or the energy.
        return new CompoundTag();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
