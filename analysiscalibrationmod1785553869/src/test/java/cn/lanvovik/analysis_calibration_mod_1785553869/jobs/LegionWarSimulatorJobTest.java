/*
 * Drives the Legion War Simulator through its screen and through ServerboundLegionWarPayload
 * packets. Mobs and buffs are bought against the player's LegionWarData attachment, and a battle
 * start moves the player as spectator into the legion_war level with tagged friendly and enemy
 * mobs. The test then ticks until LegionWarBattleData reports the battle over and checks the coin
 * and gold coin settlement, the unlocking of the beaten type and the return to the overworld in
 * survival. The other tests check refused requests, crystal-to-coin conversion, reset, the
 * dimension's protection against placing, breaking and explosions, and that spawnEnemy makes each
 * configured pool entry as its own entity type.
 */
package cn.lanvovik.analysis_calibration_mod_1785553869.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.analysis_calibration_mod_1785553869.Sandbox;
import cn.lanvovik.analysis_calibration_mod_1785553869.attachment.ModAttachments;
import cn.lanvovik.analysis_calibration_mod_1785553869.block.ModBlocks;
import cn.lanvovik.analysis_calibration_mod_1785553869.config.LegionWarConfig;
import cn.lanvovik.analysis_calibration_mod_1785553869.blockentity.LegionWarSimulatorBlockEntity;
import cn.lanvovik.analysis_calibration_mod_1785553869.item.ModItems;
import cn.lanvovik.analysis_calibration_mod_1785553869.network.payload.ServerboundLegionWarPayload;
import cn.lanvovik.analysis_calibration_mod_1785553869.screen.LegionWarSimulatorScreen;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarBattleData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarData;
import cn.lanvovik.analysis_calibration_mod_1785553869.util.LegionWarManager;
import cn.lanvovik.analysis_calibration_mod_1785553869.world.ModDimensions;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * The Legion War Simulator sells mobs and buffs for coins and sends them, with the player as
 * spectator, into a battle on the legion_war platform; the result is settled into coins.
 */
class LegionWarSimulatorJobTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private static final String ZOMBIE = "minecraft:zombie";

    /**
     * Places the simulator and uses it with an empty hand, so the block's screen opens rather than
     * an item being used. The player is then moved to z 2.5, within reach. The cast fails at once
     * if the placed block entity is of another type.
     */
    private static LegionWarSimulatorBlockEntity open(Sandbox s) {
        LegionWarSimulatorBlockEntity be = (LegionWarSimulatorBlockEntity) s.place(ModBlocks.LEGION_WAR_SIMULATOR.get(), POS);
        s.hold(ItemStack.EMPTY);
        s.use(POS);
        s.player.setPos(0.5, 64, 2.5);
        assertInstanceOf(LegionWarSimulatorScreen.class, s.screen());
        return be;
    }

    /**
     * Called again after each step rather than stored, so every assertion reads the attachment as
     * it stands at that moment.
     */
    private static LegionWarData data(Sandbox s) {
        return s.player.getData(ModAttachments.getLegionWar());
    }

    /**
     * Counts mobs whose persistent data holds the given tag, inside a 24 by 24 box from y 60 to 80
     * around the platform centre; mobs outside that box are not counted.
     */
    private static List<Mob> tagged(ServerLevel war, String tag) {
        return war.getEntitiesOfClass(Mob.class, new AABB(-12, 60, -12, 12, 80, 12), m -> m.getPersistentData().contains(tag));
    }

    @Test
    void aBoughtZombieWithHealthRegenerationWinsTheBattle() {
        try (Sandbox s = new Sandbox()) {
            LegionWarSimulatorBlockEntity be = open(s);
            // The battle start is expected to take all of this 10,000 FE: the store reads 0 once
            // the player is in the war level.
            s.energy(POS).receiveEnergy(10_000, false);
            s.tick(1);
            assertEquals(50, data(s).coins(), "a fresh player has 50 coins");

            s.clickScreen(111, 45);    // buy the first unlocked mob: the zombie, fee 1
            s.clickScreen(227, 181);   // buy the health regeneration buff, 5 coins
            assertEquals(44, data(s).coins());
            assertEquals(1, data(s).stockOf(ZOMBIE));
            s.clickScreen(165, 31);    // choose the zombie
            s.clickScreen(165, 77);    // start with count 1

            ServerLevel war = s.server.getLevel(ModDimensions.LEGION_WAR);
            assertSame(war, s.player.serverLevel());
            assertEquals(GameType.SPECTATOR, s.player.gameMode.getGameModeForPlayer());
            assertEquals(0, s.energy(POS).getEnergyStored());
            assertSame(Blocks.LIGHT_GRAY_CONCRETE, war.getBlockState(new BlockPos(0, 64, 0)).getBlock());
            assertSame(Blocks.GRAY_CONCRETE, war.getBlockState(new BlockPos(10, 66, -10)).getBlock());
            assertEquals(1, tagged(war, LegionWarManager.FRIENDLY_TAG).size());
            int enemies = tagged(war, LegionWarManager.ENEMY_TAG).size();
            assertTrue(enemies >= 1 && enemies <= 20, "1..20 enemies: " + enemies);
            // The drawn enemy type is read while the battle is still active, because the unlock
            // check after the battle needs it.
            String enemy = LegionWarBattleData.get(s.server).enemyMobId();
            assertFalse(be.buyMob(s.player, ZOMBIE), "no purchase during a battle");
            // resetData is called on the block entity rather than sent as a packet; coins staying
            // at 44 shows the refusal happens at this level.
            be.resetData(s.player);
            assertEquals(44, data(s).coins(), "no reset during a battle");

            // The arena hurts every mob 1 HP each 20 ticks from tick 200; the regeneration buff
            // heals the zombie as often, so the enemies fall first.
            for (int i = 0; i < 1_200 && LegionWarBattleData.get(s.server).isActive(); i++) s.tick(1);

            // The loop stops on the first tick the battle is inactive, capped at 1,200 ticks; this
            // check fails if the cap was reached first.
            assertFalse(LegionWarBattleData.get(s.server).isActive());
            LegionWarData after = data(s);
            // With 44 coins before and one zombie of fee 1, the reward is 1 × (1+2 .. 1+5), so the
            // total lies between 47 and 50.
            assertTrue(after.coins() >= 44 + 3 && after.coins() <= 44 + 6, "count x (fee+2..fee+5): " + after.coins());
            assertTrue(after.goldCoins() >= 2 && after.goldCoins() <= 4);
            assertTrue(after.isUnlocked(enemy), "the beaten type is unlocked");
            assertFalse(after.healthRegen(), "buffs last one battle");
            assertSame(s.server.overworld(), s.player.serverLevel());
            assertEquals(GameType.SURVIVAL, s.player.gameMode.getGameModeForPlayer());
            // The friendly zombie must be gone from the arena once the battle is settled.
            assertTrue(tagged(war, LegionWarManager.FRIENDLY_TAG).isEmpty());
        }
    }

    @Test
    void refusedPurchasesAndStartsCrystalCoinsResetAndTheProtectedDimension() {
        try (Sandbox s = new Sandbox()) {
            LegionWarSimulatorBlockEntity be = open(s);
            // A large store lets refused starts be told apart from an accepted one, since the
            // store must stay untouched.
            s.energy(POS).receiveEnergy(100_000, false);
            send(ServerboundLegionWarPayload.ACTION_BUY, "minecraft:skeleton", 0);   // locked
            send(ServerboundLegionWarPayload.ACTION_BUY_BUFF, "flying", 0);          // unknown buff
            send(ServerboundLegionWarPayload.ACTION_BUY_BUFF, "speed", 0);
            send(ServerboundLegionWarPayload.ACTION_BUY_BUFF, "speed", 0);           // bought once only
            // Only one speed buff went through: 50 − 45 shows it costs 5 coins, while the locked
            // mob, the unknown buff and the second speed buff cost nothing.
            assertEquals(45, data(s).coins());
            // The zombie costs 1 coin, leaving 44 and a stock of 1, which the two starts that
            // follow undercut and exceed.
            send(ServerboundLegionWarPayload.ACTION_BUY, ZOMBIE, 0);
            send(ServerboundLegionWarPayload.ACTION_START, ZOMBIE, 0);               // count < 1
            send(ServerboundLegionWarPayload.ACTION_START, ZOMBIE, 2);               // more than the stock
            send(ServerboundLegionWarPayload.ACTION_START, "minecraft:skeleton", 1); // locked
            assertFalse(be.isBattleActive());
            // No refused start touched the energy; the accepted start in the first test drained it
            // to 0.
            assertEquals(100_000, s.energy(POS).getEnergyStored());

            // The crystals go into the open simulator screen; after the next tick both are
            // consumed and the viewing player gets the coin.
            s.shiftClickIn(new ItemStack(ModItems.VOID_ENERGY_CRYSTAL.get(), 2));
            s.tick(1);
            assertEquals(45, data(s).coins(), "2 void energy crystals: +1 coin to the viewer");
            assertTrue(be.getCrystalHandler().getStackInSlot(0).isEmpty());

            // Reset takes an empty mob id and count 0; it clears the coins to 0 rather than back
            // to the starting 50, and empties the zombie stock.
            send(ServerboundLegionWarPayload.ACTION_RESET, "", 0);
            assertEquals(0, data(s).coins());
            assertEquals(0, data(s).stockOf(ZOMBIE));

            ServerLevel war = s.server.getLevel(ModDimensions.LEGION_WAR);
            // The platform is built without starting a battle, so the protection checks run on a
            // bare arena.
            LegionWarManager.buildPlatformIfMissing(war);
            s.player.teleportTo(war, 3.5, 67, 3.5, 0, 0);
            BlockPos top = new BlockPos(0, 66, 0);
            assertFalse(s.player.gameMode.destroyBlock(top));
            assertSame(Blocks.LIGHT_GRAY_CONCRETE, war.getBlockState(top).getBlock());
            s.hold(new ItemStack(ModBlocks.LEGION_WAR_SIMULATOR.get()));
            // The player holds a simulator block item and aims at the platform's top face; the
            // stack count staying 1 shows the item was not used up.
            s.player.gameMode.useItemOn(s.player, war, s.player.getMainHandItem(), net.minecraft.world.InteractionHand.MAIN_HAND,
                    new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(top), net.minecraft.core.Direction.UP, top, false));
            assertTrue(war.getBlockState(top.above()).isAir(), "no block can be placed in legion_war");
            assertEquals(1, s.player.getMainHandItem().getCount());
            // BLOCK interaction is the explosion mode that may destroy blocks; the assertion below
            // shows that none was destroyed.
            war.explode(null, 0.5, 67, 0.5, 4f, net.minecraft.world.level.Level.ExplosionInteraction.BLOCK);
            assertSame(Blocks.LIGHT_GRAY_CONCRETE, war.getBlockState(top).getBlock(), "explosions break nothing in legion_war");
        }
    }

    @Test
    void everyMobOfTheConfiguredPoolSpawnsAsItsOwnType() {
        try (Sandbox s = new Sandbox()) {
            // prepareArena gives the war level ready for spawning without a battle, so enemies can
            // be spawned one type at a time.
            ServerLevel war = LegionWarManager.prepareArena(s.server);
            for (String id : LegionWarConfig.CONFIG.monsterPool.get()) {   // a drawn enemy, as a battle start spawns it
                // Clearing before each spawn keeps the type check from seeing mobs left over from
                // the previous pool entry.
                LegionWarManager.clearAllExceptPlayers(war);
                // spawnEnemy returns how many mobs it made; at least one is needed so that the
                // type loop below checks something.
                assertTrue(LegionWarManager.spawnEnemy(war, id) >= 1);
                for (Mob m : tagged(war, LegionWarManager.ENEMY_TAG)) assertEquals(id, EntityType.getKey(m.getType()).toString());
            }
            LegionWarManager.clearAllExceptPlayers(war);
            assertEquals(0, LegionWarManager.spawnEnemy(war, "minecraft:no_such_mob"));   // no pigs in its place
        }
    }

    /**
     * Sends the request as a client would, so it passes through the server's payload handling and
     * checks rather than going straight into the block entity.
     */
    private static void send(int action, String mobId, int count) {
        PacketDistributor.sendToServer(new ServerboundLegionWarPayload(action, mobId, count));
    }
}
