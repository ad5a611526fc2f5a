/**
 * Stand-in host: does FML's part of starting the mod and the game's part of running it, in one process.
 * It finds the @Mod class, runs its @EventHandler methods in order on one side, builds a world with one
 * player, and runs host lines: a "/" line is the player's command, the other lines stand for what the game
 * does (spawn a mob, hit it, run ticks, give an item, render the HUD, open or click a GUI ...).
 */
package hexhost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;
import cpw.mods.fml.relauncher.Side;
import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.item.crafting.IRecipe;
import net.minecraft.inventory.ContainerWorkbench;
import net.minecraft.client.gui.inventory.GuiCrafting;
import cpw.mods.fml.common.registry.GameRegistry;
import net.minecraft.launchwrapper.LaunchClassLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EntityDamageSource;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.WorldServer;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.lwjgl.opengl.GL11;

public final class Host {
    private static Host current;

    public final Side side;
    public final WorldServer world = new WorldServer();
    public final MinecraftServer server = new MinecraftServer(world);
    public final EntityPlayerMP player;
    public final Minecraft mc;
    public Object mod;
    public String modId;
    /** FML's class loader: classes loaded through it pass through the core plugin's transformers. */
    public LaunchClassLoader classLoader;
    /** JRMCore's event handler, loaded through the transformers. */
    private Object jrmcEventHandler;
    private Object chatGui;
    /** What the mod printed while it started. */
    public final List<String> startLog = new ArrayList<String>();
    private final List<String> output = new ArrayList<String>();
    private int chatSeen, drawnSeen, netSeen;

    private Host(Side side) {
        this.side = side;
        if (Blocks.field_150350_a == null || Item.field_150901_e == null) throw new IllegalStateException("bootstrap");
        player = new EntityPlayerMP(world, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player"));
        player.func_70012_b(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player.field_71075_bZ.field_75098_d = true; // the host's world is a creative one
        world.func_72838_d(player);
        server.func_71203_ab().field_72404_b.add(player);
        if (side == Side.CLIENT) {
            mc = new Minecraft();
            mc.field_71439_g = player;
            mc.field_71441_e = world;
            mc.field_71451_h = player;
        } else {
            mc = null;
        }
    }

    public static Host current() { return current; }

    /** Starts the mod on one side, once a process: FML would not start a mod twice either. */
    public static synchronized Host start(Side side, File configDir) {
        if (current != null) {
            if (current.side != side) throw new IllegalStateException("The host already started the mod on the " + current.side + " side");
            return current;
        }
        // FML starts every mod it finds on the client or the server. This host starts only the
        // first @Mod class found, and only once per process; a second call on the same side
        // returns the running host, and a call on the other side throws.
        Host host = new Host(side);
        current = host;
        host.boot(configDir);
        return host;
    }

    private void boot(File configDir) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new Tee(out, captured), true));
        System.setErr(new PrintStream(new Tee(err, captured), true));
        try {
            classLoader = loadCorePlugin();
            Class<?> modClass = findModClass();
            Mod info = modClass.getAnnotation(Mod.class);
            modId = info.modid();
            Loader.setActiveModId(modId);
            Loader.setConfigDir(configDir);
            mod = modClass.newInstance();
            for (Field f : modClass.getDeclaredFields()) {
                f.setAccessible(true);
                if (f.isAnnotationPresent(Mod.Instance.class)) f.set(null, mod);
                SidedProxy proxy = f.getAnnotation(SidedProxy.class);
                if (proxy != null) f.set(null, Class.forName(side == Side.CLIENT ? proxy.clientSide() : proxy.serverSide(), true, modClass.getClassLoader()).newInstance());
            }
            // In FML the effective side depends on the calling thread. Here it is fixed to the
            // server for all of start-up, even when the host runs as a client; tick() switches it
            // to the client only around the client tick.
            FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
            System.out.println("[Host] Starting " + info.name() + " (" + modId + ") on the " + side + " side");
            // JRMCore/DBC load beside the mod, through the core plugin's transformers: their stand-in event handler joins the bus.
            MinecraftForge.EVENT_BUS.register(jrmcEventHandler = transformed("JinRyuu.JRMCore.JRMCoreEH").newInstance());
            // CustomNPC+'s client handler is defined by that loader too, so its tooltip call reaches the patched AttributeItemUtil.
            if (side == Side.CLIENT) {
                classLoader.definedHere.add("noppes.npcs.client.ClientEventHandler");
                MinecraftForge.EVENT_BUS.register(transformed("noppes.npcs.client.ClientEventHandler").newInstance());
            }
            fire(new FMLPreInitializationEvent(configDir, modId));
            fire(new FMLInitializationEvent());
            fire(new FMLPostInitializationEvent());
            // In the game FMLServerStartingEvent comes only when a server or single-player world
            // starts, and PlayerLoggedInEvent only when a player joins. Here both follow
            // post-initialisation at once, so the mod sees a running server and a logged-in player
            // straight after start-up.
            fire(new FMLServerStartingEvent(server));
            Loader.setActiveModId("minecraft");
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
            System.out.println("[Host] Commands: " + server.func_71187_D().func_71555_a().keySet());
        } catch (Exception e) {
            throw new RuntimeException("The host could not start the mod", e);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        for (String line : captured.toString().split("\r?\n")) if (line.length() > 0) startLog.add(line);
        FontRenderer.drawn.clear();
        FontRenderer.colours.clear();
    }

    private void fire(Object event) throws Exception {
        for (Method m : mod.getClass().getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                m.invoke(mod, event);
            }
        }
    }

    /** Finds the class that carries @Mod, reading class files with ASM so that nothing is loaded early. */
    private static Class<?> findModClass() throws Exception {
        Class<?> c = findClass("Lcpw/mods/fml/common/Mod;");
        if (c == null) throw new IllegalStateException("No @Mod class on the class path");
        return c;
    }

    /** FML's core-mod part: the loading plugin's transformers, registered in the order FML gives them. */
    private static LaunchClassLoader loadCorePlugin() throws Exception {
        LaunchClassLoader loader = new LaunchClassLoader(Host.class.getClassLoader());
        // FML finds a core plugin through the FMLCorePlugin attribute in a jar's manifest. Here
        // the first class on the class path that implements the interface is used, so at most one
        // plugin's transformers are registered.
        Class<?> c = findClass("cpw/mods/fml/relauncher/IFMLLoadingPlugin");
        if (c == null) return loader;
        for (String t : ((IFMLLoadingPlugin) c.newInstance()).getASMTransformerClass()) loader.registerTransformer(t);
        // The sorting index is only printed here; with at most one plugin, nothing is ordered by
        // it.
        IFMLLoadingPlugin.SortingIndex index = c.getAnnotation(IFMLLoadingPlugin.SortingIndex.class);
        System.out.println("[Host] Core plugin " + c.getName() + " (sorting index " + (index == null ? 0 : index.value())
                + "): " + loader.getTransformers().size() + " transformer(s)");
        return loader;
    }

    /** The first class that carries the annotation (a descriptor) or implements the interface (an internal name). */
    private static Class<?> findClass(String wanted) throws Exception {
        ClassLoader loader = Host.class.getClassLoader();
        List<File> entries = new ArrayList<File>();
        if (loader instanceof java.net.URLClassLoader) {
            for (URL u : ((java.net.URLClassLoader) loader).getURLs()) entries.add(new File(u.toURI()));
        }
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) entries.add(new File(entry));
        for (File f : entries) {
            List<String> names = new ArrayList<String>();
            if (f.isDirectory()) listClasses(f, "", names);
            else if (f.isFile() && f.getName().endsWith(".jar") && f.getName().startsWith("hexcolortext")) {
                JarFile jar = new JarFile(f);
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                    String n = e.nextElement().getName();
                    if (n.endsWith(".class")) names.add(n);
                }
                jar.close();
            }
            for (String n : names) {
                if (n.startsWith("net/") || n.startsWith("cpw/") || n.startsWith("org/") || n.startsWith("hexhost/")) continue;
                URL url = loader.getResource(n);
                if (url == null) continue;
                InputStream in = url.openStream();
                ClassNode node = new ClassNode();
                try { new ClassReader(in).accept(node, ClassReader.SKIP_CODE); } finally { in.close(); }
                if (node.interfaces.contains(wanted)) return Class.forName(node.name.replace('/', '.'), true, loader);
                if (node.visibleAnnotations == null) continue;
                for (Object a : node.visibleAnnotations) {
                    if (wanted.equals(((AnnotationNode) a).desc)) return Class.forName(node.name.replace('/', '.'), true, loader);
                }
            }
        }
        return null;
    }

    private static void listClasses(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) listClasses(f, prefix + f.getName() + "/", out);
            else if (f.getName().endsWith(".class")) out.add(prefix + f.getName());
        }
    }

    /** Runs one host line and returns what it printed, with the chat, drawn text and packets it caused. */
    public List<String> run(String line) {
        output.clear();
        String trimmed = line.trim();
        if (trimmed.length() > 0) {
            try {
                if (trimmed.startsWith("/")) server.func_71187_D().func_71556_a(player, trimmed);
                else hostLine(trimmed.split("\\s+"));
            } catch (RuntimeException e) {
                say("error: " + e);
            }
        }
        drain();
        return new ArrayList<String>(output);
    }

    private void say(String s) { output.add("[Host] " + s); }

    private void drain() {
        for (; chatSeen < player.chat.size(); chatSeen++) output.add("[Chat] " + FontRenderer.strip(player.chat.get(chatSeen)));
        for (; drawnSeen < FontRenderer.drawn.size(); drawnSeen++) output.add("[Draw] " + FontRenderer.drawn.get(drawnSeen));
        SimpleNetworkWrapper channel = channel();
        if (channel != null) for (; netSeen < channel.log.size(); netSeen++) output.add("[Net] " + channel.log.get(netSeen));
    }

    /** The mod's network channel, found on its HexFracNet.CHANNEL field if it has one. */
    public SimpleNetworkWrapper channel() {
        try {
            Class<?> net = Class.forName("com.example.examplemod.network.HexFracNet");
            return (SimpleNetworkWrapper) net.getField("CHANNEL").get(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private void hostLine(String[] words) {
        String cmd = words[0].toLowerCase();
        if ("help".equals(cmd)) {
            say("lines: /command ... | tick [n] | spawn [health] [dx dz] | mobs | hit [entityId] | give <item> [count] [meta]"
                    + " | hold <slot> | place <block> <x> <y> <z> | hud | world | gui | click <x> <y> | button <id> | key <code> [char] | keydown <code> [false]"
                    + " | use | attack <attackerId|player> <targetId|player> <amount> | send server|client <Packet> [args]"
                    + " | dbc [key value] | wish <index> [Shenron|Porunga] | script <Class> <method> [player|mob|held|null|new:class:args|value ...]"
                    + " | jrmchit [entityId] <amount> | itemdata <compound/.../key> <value>"
                    + " | npcdisplay [entityId] | close | tooltip | nbt | data [key value] | respawn | logout | dimension <id> | rename <name> | load <class> | model [frames] | chat <text> | craft <invSlot>... | craft take | quit");
        } else if ("tick".equals(cmd)) {
            int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < n; i++) tick();
            say("ran " + n + " tick(s); world time " + world.func_82737_E());
        } else if ("spawn".equals(cmd)) {
            EntityZombie mob = new EntityZombie(world);
            double health = words.length > 1 ? Double.parseDouble(words[1]) : 20.0D;
            double dx = words.length > 2 ? Double.parseDouble(words[2]) : 2.0D;
            double dz = words.length > 3 ? Double.parseDouble(words[3]) : 0.0D;
            mob.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(health);
            mob.func_70606_j((float) health);
            mob.func_70012_b(player.field_70165_t + dx, player.field_70163_u, player.field_70161_v + dz, 0.0F, 0.0F);
            world.func_72838_d(mob);
            say("spawned " + mob + " at " + fmt(mob.field_70165_t) + " " + fmt(mob.field_70163_u) + " " + fmt(mob.field_70161_v) + " with health " + fmt(health));
        } else if ("mobs".equals(cmd)) {
            for (Object o : world.field_72996_f) {
                if (o instanceof EntityLivingBase && !(o instanceof EntityPlayer)) {
                    EntityLivingBase e = (EntityLivingBase) o;
                    say(e + " health " + fmt(e.func_110143_aJ()) + "/" + fmt(e.func_110138_aP()) + (e.field_70128_L ? " dead" : ""));
                }
            }
        } else if ("hit".equals(cmd)) {
            EntityLivingBase target = words.length > 1 ? (EntityLivingBase) world.func_73045_a(Integer.parseInt(words[1])) : nearestMob();
            if (target == null) { say("nothing to hit"); return; }
            hit(target);
        } else if ("give".equals(cmd)) {
            Object item = Item.field_150901_e.func_82594_a(words[1]);
            if (!(item instanceof Item)) { say("unknown item " + words[1]); return; }
            ItemStack stack = new ItemStack((Item) item, words.length > 2 ? Integer.parseInt(words[2]) : 1, words.length > 3 ? Integer.parseInt(words[3]) : 0);
            ItemStack[] inv = player.field_71071_by.field_70462_a;
            for (int i = 0; i < inv.length; i++) {
                if (inv[i] == null) {
                    inv[i] = stack;
                    if (i < 9) player.field_71071_by.field_70461_c = i;
                    say("gave " + stack + " in slot " + i);
                    return;
                }
            }
            say("inventory full");
        } else if ("hold".equals(cmd)) {
            player.field_71071_by.field_70461_c = Integer.parseInt(words[1]);
            say("holding " + player.func_70694_bm());
        } else if ("place".equals(cmd)) {
            Object block = Block.field_149771_c.func_82594_a(words[1]);
            if (!(block instanceof Block)) { say("unknown block " + words[1]); return; }
            int x = Integer.parseInt(words[2]), y = Integer.parseInt(words[3]), z = Integer.parseInt(words[4]);
            world.func_147465_d(x, y, z, (Block) block, words.length > 5 ? Integer.parseInt(words[5]) : 0, 3);
            say("placed " + Block.field_149771_c.func_148750_c(block) + " at " + x + " " + y + " " + z);
        } else if ("hud".equals(cmd)) {
            requireClient();
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(1.0F, new ScaledResolution(mc, mc.field_71443_c, mc.field_71440_d), RenderGameOverlayEvent.ElementType.ALL));
        } else if ("world".equals(cmd)) {
            requireClient();
            int before = GL11.vertexCount;
            MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(1.0F));
            say("rendered the world: " + (GL11.vertexCount - before) + " vertices");
        } else if ("gui".equals(cmd)) {
            GuiScreen screen = screen();
            say("screen " + screen.getClass().getSimpleName());
            screen.func_73863_a(0, 0, 1.0F);
            MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.DrawScreenEvent.Post(screen, 0, 0, 1.0F));
            for (Object o : screen.buttons()) {
                GuiButton b = (GuiButton) o;
                if (b.field_146125_m) say("button " + b.field_146127_k + " \"" + FontRenderer.strip(b.field_146126_j) + "\" at " + b.field_146128_h + " " + b.field_146129_i);
            }
        } else if ("click".equals(cmd)) {
            screen().click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        } else if ("button".equals(cmd)) {
            GuiScreen screen = screen();
            int id = Integer.parseInt(words[1]);
            for (Object o : new ArrayList<Object>(screen.buttons())) {
                GuiButton b = (GuiButton) o;
                if (b.field_146127_k == id) { screen.click(b.field_146128_h + b.field_146120_f / 2, b.field_146129_i + b.field_146121_g / 2); return; }
            }
            say("no button " + id);
        } else if ("keydown".equals(cmd)) {
            org.lwjgl.input.Keyboard.setKeyDown(Integer.parseInt(words[1]), words.length < 3 || Boolean.parseBoolean(words[2]));
            say("key " + words[1] + (org.lwjgl.input.Keyboard.isKeyDown(Integer.parseInt(words[1])) ? " held" : " released"));
        } else if ("key".equals(cmd)) {
            screen().type(words.length > 2 ? words[2].charAt(0) : (char) 0, Integer.parseInt(words[1]));
        } else if ("npcdisplay".equals(cmd)) {
            requireClient();
            Entity npc = words.length > 1 ? world.func_73045_a(Integer.parseInt(words[1])) : nearestMob();
            if (npc == null) { say("no npc"); return; }
            mc.func_147108_a(new NpcDisplayEditor(npc));
            say("opened the display editor of " + npc);
        } else if ("close".equals(cmd)) {
            requireClient();
            mc.func_147108_a(null);
        } else if ("tooltip".equals(cmd)) {
            ItemStack held = player.func_70694_bm();
            if (held == null) { say("nothing held"); return; }
            List<String> lines = new ArrayList<String>();
            lines.add(held.func_82833_r());
            MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(held, player, lines, false));
            for (String l : lines) output.add("[Tooltip] " + FontRenderer.strip(l));
        } else if ("craft".equals(cmd)) {
            if (words.length > 1 && "take".equalsIgnoreCase(words[1])) takeCraft(); else craft(words);
        } else if ("nbt".equals(cmd)) {
            ItemStack held = player.func_70694_bm();
            say(held == null ? "nothing held" : held + " " + held.func_77978_p());
        } else if ("load".equals(cmd)) {
            List<String> by = classLoader.patchedBy.get(transformed(words[1]).getName());
            say(words[1] + (by == null ? " loaded unchanged" : " patched by " + by));
        } else if ("model".equals(cmd)) {
            requireClient();
            try {
                Class<?> c = transformed("net.minecraft.client.model.ModelBiped");
                Object model = null;
                int before = 0, frames = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                String heldItem = "";
                for (int i = 0; i < frames; i++) {
                    model = c.newInstance();
                    before = GL11.vertexCount;
                    c.getMethod("func_78088_a", Entity.class, float.class, float.class, float.class, float.class, float.class, float.class)
                            .invoke(model, player, 0.0F, 0.0F, (float) (player.field_70173_aa + i), 0.0F, 0.0F, 0.0625F);
                    heldItem = renderHeldItem();
                }
                ModelRenderer arm = (ModelRenderer) c.getField("field_78112_f").get(model);
                say("rendered the player with ModelBiped (patched by " + classLoader.patchedBy.get(c.getName()) + ") " + frames + " frame(s), the last: "
                        + (GL11.vertexCount - before) + " vertices, right arm angles " + fmt(arm.field_78795_f) + " " + fmt(arm.field_78796_g) + heldItem);
            } catch (Exception e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        } else if ("chat".equals(cmd)) {
            requireClient();
            String text = String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
            try {
                if (chatGui == null) chatGui = transformed("net.minecraft.client.gui.GuiNewChat").getConstructor(Minecraft.class).newInstance(mc);
                int from = FontRenderer.drawn.size();
                chatGui.getClass().getMethod("func_146227_a", IChatComponent.class).invoke(chatGui, new ChatComponentText(text));
                // The game's in-game GUI draws chat with its own tick counter. Here the world time
                // is passed instead, and that value decides how far each message has faded.
                chatGui.getClass().getMethod("func_146230_a", int.class).invoke(chatGui, (int) world.func_82737_E());
                int shift = FontRenderer.colours.size() - FontRenderer.drawn.size();
                for (int i = from; i < FontRenderer.drawn.size(); i++) say(String.format("chat drew \"%s\" in #%06X", FontRenderer.drawn.get(i), FontRenderer.colours.get(i + shift) & 0xFFFFFF));
            } catch (Exception e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        } else if ("use".equals(cmd)) {
            ItemStack held = player.func_70694_bm();
            if (held == null) { say("nothing held"); return; }
            ItemStack result = held.func_77973_b().func_77659_a(held, world, player);
            player.func_70062_b(0, result == null || result.field_77994_a <= 0 ? null : result);
            say("used " + held + "; holding " + player.func_70694_bm());
        } else if ("attack".equals(cmd)) {
            EntityLivingBase attacker = "player".equals(words[1]) ? player : (EntityLivingBase) world.func_73045_a(Integer.parseInt(words[1]));
            EntityLivingBase target = "player".equals(words[2]) ? player : (EntityLivingBase) world.func_73045_a(Integer.parseInt(words[2]));
            if (attacker == null || target == null) { say("no such entity"); return; }
            float before = target.func_110143_aJ();
            target.func_70097_a(new EntityDamageSource(attacker instanceof EntityPlayer ? "player" : "mob", attacker), Float.parseFloat(words[3]));
            say(attacker + " attacked " + target + " for " + words[3] + ": health " + fmt(before) + " -> " + fmt(target.func_110143_aJ()));
        } else if ("send".equals(cmd)) {
            send("server".equals(words[1]), words[2], java.util.Arrays.copyOfRange(words, 3, words.length));
        } else if ("dbc".equals(cmd)) {
            dbc(words);
        } else if ("wish".equals(cmd)) {
            // DBC's server gets the player's wish: the index in the dragon's wish list (class loaded as FML does).
            try {
                Class<?> handler = transformed("JinRyuu.JRMCore.p.DBC.DBCPacketHandlerServer");
                handler.getMethod("handleDBCwish", int.class, String.class, EntityPlayer.class).invoke(handler.newInstance(), Integer.parseInt(words[1]), words.length > 2 ? words[2] : "Shenron", player);
                say("wished for " + (words.length > 2 ? words[2] : "Shenron") + "'s wish " + words[1] + " (DBC handler patched by " + classLoader.patchedBy.get(handler.getName()) + ")");
            } catch (Exception e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
        } else if ("script".equals(cmd)) {
            script(words[1], words[2], java.util.Arrays.copyOfRange(words, 3, words.length));
        } else if ("jrmchit".equals(cmd)) {
            // A DBC player's attack on a mob: JRMCore deals it through its own final damage step, JRMCoreEH.damageEntity.
            EntityLivingBase target = words.length > 2 ? (EntityLivingBase) world.func_73045_a(Integer.parseInt(words[1])) : nearestMob();
            if (target == null) { say("nothing to hit"); return; }
            float before = target.func_110143_aJ();
            try {
                jrmcEventHandler.getClass().getMethod("damageEntity", EntityLivingBase.class, DamageSource.class, float.class)
                        .invoke(jrmcEventHandler, target, new EntityDamageSource("player", player), Float.parseFloat(words[words.length - 1]));
            } catch (Exception e) {
                throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
            }
            say("JRMCore hit " + target + " for " + words[words.length - 1] + ": health " + fmt(before) + " -> " + fmt(target.func_110143_aJ()));
        } else if ("itemdata".equals(cmd)) {
            // What an NBT editor does: sets a value at a path of the held item's tag, making the compounds on the way.
            ItemStack held = player.func_70694_bm();
            if (held == null) { say("nothing held"); return; }
            if (held.func_77978_p() == null) held.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
            String[] path = words[1].split("/");
            net.minecraft.nbt.NBTTagCompound tag = held.func_77978_p();
            for (int i = 0; i < path.length - 1; i++) {
                if (!(tag.func_74781_a(path[i]) instanceof net.minecraft.nbt.NBTTagCompound)) tag.func_74782_a(path[i], new net.minecraft.nbt.NBTTagCompound());
                tag = tag.func_74775_l(path[i]);
            }
            String key = path[path.length - 1];
            if (words[2].matches("-?\\d+")) tag.func_74768_a(key, Integer.parseInt(words[2]));
            else if (words[2].matches("-?\\d*\\.\\d+")) tag.func_74780_a(key, Double.parseDouble(words[2]));
            else tag.func_74778_a(key, words[2]);
            say(held + " " + held.func_77978_p());
        } else if ("rename".equals(cmd)) {
            // What an anvil does: the held item gets a display name (_ for a space).
            ItemStack held = player.func_70694_bm();
            if (held == null) { say("nothing held"); return; }
            if (held.func_77978_p() == null) held.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
            net.minecraft.nbt.NBTTagCompound display = held.func_77978_p().func_74775_l("display");
            display.func_74778_a("Name", words[1].replace('_', ' '));
            held.func_77978_p().func_74782_a("display", display);
            say("renamed " + held + " to " + held.func_82833_r());
        } else if ("respawn".equals(cmd)) {
            // The game brings the player back at full health, then tells the mods (PlayerRespawnEvent).
            player.field_70128_L = false;
            // The server's respawn builds a new player entity and copies data into it. Here the
            // same object is revived in place, so any field the game would reset on respawn keeps
            // its old value.
            player.func_70606_j(player.func_110138_aP());
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(player));
            say("respawned with health " + fmt(player.func_110143_aJ()));
        } else if ("logout".equals(cmd)) {
            // The game tells the mods the player left (PlayerLoggedOutEvent) before it saves the player.
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
            // The game removes the player from the world and the player list on logout; here the
            // player stays in both.
            say("logged out");
        } else if ("dimension".equals(cmd)) {
            // transferPlayerToDimension: the player's dimension changes, then the mods are told (PlayerChangedDimensionEvent).
            int from = player.field_71093_bK;
            // Only the dimension number changes here. Unlike transferPlayerToDimension, the player
            // is not moved into another world and is not repositioned.
            player.field_71093_bK = Integer.parseInt(words[1]);
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, player.field_71093_bK));
            say("moved from dimension " + from + " to " + player.field_71093_bK);
        } else if ("data".equals(cmd)) {
            if (words.length > 2) {
                String value = String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length));
                if (value.matches("-?\\d+")) player.getEntityData().func_74768_a(words[1], Integer.parseInt(value)); else player.getEntityData().func_74778_a(words[1], value);
            }
            say(String.valueOf(player.getEntityData()));
        } else {
            say("unknown line; try help");
        }
    }

    /** JRMCore/DBC's values of the player (PlayerPersisted): "dbc" shows them, "dbc key value" sets one (an int, or text). */
    private void dbc(String[] words) {
        net.minecraft.nbt.NBTTagCompound p = JinRyuu.JRMCore.JRMCoreH.nbt(player);
        if (words.length > 2) {
            String value = String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length));
            if (value.matches("-?\\d+")) p.func_74768_a(words[1], Integer.parseInt(value)); else p.func_74778_a(words[1], value);
        }
        say("PlayerPersisted " + p);
    }

    /**
     * What a CustomNPCs script does: calls a public static method of the mod by name, with arguments "player"
     * (the player), "mob" (the nearest mob), "held" (the player's held item), "null", numbers, true/false, text
     * (_ for a space) or new:&lt;class&gt;:&lt;argument&gt;... (an object built with that constructor, e.g. another
     * mod's packet). A returned object with no toString of its own is shown by its fields.
     */
    private void script(String className, String methodName, String[] args) {
        try {
            Class<?> type = Class.forName(className.indexOf('.') < 0 ? "com.example.examplemod.api." + className : className);
            for (Method m : type.getMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (!m.getName().equals(methodName) || p.length != args.length) continue;
                Object[] values = new Object[p.length];
                try {
                    for (int i = 0; i < p.length; i++) values[i] = scriptValue(p[i], args[i]);
                } catch (RuntimeException wrongType) {
                    continue;
                }
                say(methodName + " returned " + describe(m.invoke(null, values)));
                return;
            }
            say("no method " + methodName + " of " + type.getSimpleName() + " takes these " + args.length + " argument(s)");
        } catch (Exception e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static String describe(Object value) throws Exception {
        if (value == null || value.getClass().getMethod("toString").getDeclaringClass() != Object.class) return String.valueOf(value);
        StringBuilder sb = new StringBuilder(value.getClass().getSimpleName()).append('{');
        for (Field f : value.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            if (sb.charAt(sb.length() - 1) != '{') sb.append(", ");
            sb.append(f.getName()).append('=').append(f.get(value));
        }
        return sb.append('}').toString();
    }

    private Object scriptValue(Class<?> type, String arg) {
        if ("null".equals(arg)) return null;
        if (arg.startsWith("new:")) {
            String[] parts = arg.split(":");
            try {
                for (java.lang.reflect.Constructor<?> c : Class.forName(parts[1]).getConstructors()) {
                    Class<?>[] p = c.getParameterTypes();
                    if (p.length != parts.length - 2) continue;
                    Object[] values = new Object[p.length];
                    for (int i = 0; i < p.length; i++) values[i] = scriptValue(p[i], parts[i + 2]);
                    return c.newInstance(values);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(arg, e);
            }
            throw new IllegalArgumentException(arg);
        }
        if ("player".equals(arg) && type.isInstance(player)) return player;
        if ("mob".equals(arg) && type.isInstance(nearestMob())) return nearestMob();
        if ("held".equals(arg) && type.isInstance(player.func_70694_bm())) return player.func_70694_bm();
        if (type == int.class) return Integer.valueOf(arg);
        if (type == long.class) return Long.valueOf(arg);
        if (type == float.class) return Float.valueOf(arg);
        if (type == double.class) return Double.valueOf(arg);
        if (type == byte.class) return Byte.valueOf(arg);
        if (type == boolean.class) {
            if (!"true".equals(arg) && !"false".equals(arg)) throw new IllegalArgumentException(arg);
            return Boolean.valueOf(arg);
        }
        if (type == String.class || type == Object.class) return arg.replace('_', ' ');
        throw new IllegalArgumentException(arg);
    }

    /** Sends one of the mod's network messages, built from its constructor with as many arguments as given. */
    private void send(boolean toServer, String name, String[] args) {
        SimpleNetworkWrapper channel = channel();
        try {
            Class<?> type = Class.forName("com.example.examplemod.network." + name);
            for (java.lang.reflect.Constructor<?> c : type.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length != args.length) continue;
                Object[] values = new Object[p.length];
                for (int i = 0; i < p.length; i++) {
                    values[i] = p[i] == int.class ? (Object) Integer.decode(args[i]) : p[i] == double.class ? (Object) Double.valueOf(args[i])
                            : p[i] == float.class ? (Object) Float.valueOf(args[i]) : p[i] == boolean.class ? (Object) Boolean.valueOf(args[i]) : args[i];
                }
                cpw.mods.fml.common.network.simpleimpl.IMessage message = (cpw.mods.fml.common.network.simpleimpl.IMessage) c.newInstance(values);
                if (toServer) channel.sendToServer(message); else channel.sendToAll(message);
                return;
            }
            say("no constructor of " + name + " takes " + args.length + " argument(s)");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A class loaded the way FML loads it: through the core plugin's transformers. */
    public Class<?> transformed(String name) {
        try {
            return Class.forName(name, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no class " + name);
        }
    }

    private void requireClient() {
        if (mc == null) throw new IllegalStateException("no client on the " + side + " side");
    }

    private GuiScreen screen() {
        requireClient();
        if (mc.field_71462_r == null) throw new IllegalStateException("no screen is open");
        return mc.field_71462_r;
    }

    /** One game tick: the server tick with the world and the player, then the client tick. */
    public void tick() {
        // In the game, START and END player tick events come from the player's own update inside
        // the world tick, and the client's player fires them too. Here they wrap the whole world
        // tick and fire only while the effective side is the server.
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        world.tick();
        FMLCommonHandler.instance().bus().post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        if (mc != null) {
            FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
            try {
                FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
                // EntityPlayerSP's update: the forward key (W, 17) moves forward; the sprint key (ctrl, 29) starts a sprint that lasts while moving forward.
                player.field_70701_bs = org.lwjgl.input.Keyboard.isKeyDown(17) ? 1.0F : 0.0F;
                // The game reads the forward and sprint key bindings. This host reads fixed LWJGL
                // key codes, so changing a binding in the settings would not affect movement here.
                player.func_70031_b(player.field_70701_bs > 0.0F && (player.func_70051_ag() || org.lwjgl.input.Keyboard.isKeyDown(29)));
                FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                if (mc.field_71462_r != null) mc.field_71462_r.func_73876_c();
            } finally {
                FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
            }
        }
    }

    /** The player's melee hit with the held item, as EntityPlayer.attackTargetEntityWithCurrentItem does it. */
    public void hit(EntityLivingBase target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) { say("the hit was canceled"); return; }
        // The damage is the base attack attribute plus the sword's own damage. The game's attack
        // also adds enchantment damage, a critical-hit bonus while falling and knockback, none of
        // which are applied here. For example, a base of 1.0 with a sword worth 7.0 hits for 8.0.
        float damage = (float) player.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        ItemStack held = player.func_70694_bm();
        if (held != null && held.func_77973_b() instanceof ItemSword) damage += ((ItemSword) held.func_77973_b()).func_150931_i();
        float before = target.func_110143_aJ();
        target.func_70097_a(new EntityDamageSource("player", player), damage);
        say("hit " + target + " for " + fmt(damage) + ": health " + fmt(before) + " -> " + fmt(target.func_110143_aJ()) + (target.field_70128_L ? " (dead)" : ""));
    }

    /** RenderPlayer's held item: drawn through the IItemRenderer registered for it (EQUIPPED), as ItemRenderer.renderItem does. */
    private String renderHeldItem() {
        ItemStack held = player.func_70694_bm();
        IItemRenderer renderer = held == null ? null : MinecraftForgeClient.getItemRenderer(held.func_77973_b());
        if (renderer == null || !renderer.handleRenderType(held, IItemRenderer.ItemRenderType.EQUIPPED)) return "";
        int before = GL11.vertexCount;
        renderer.renderItem(IItemRenderer.ItemRenderType.EQUIPPED, held, null, player);
        return "; held " + held + " drawn by " + renderer.getClass().getSimpleName() + " with texture " + mc.field_71446_o.bound + ": " + (GL11.vertexCount - before) + " vertices";
    }

    /** Opens a crafting table and puts one item from each given inventory slot in grid slots 0, 1, 2 ... */
    private void craft(String[] words) {
        ContainerWorkbench bench = new ContainerWorkbench();
        for (int i = 1; i < words.length && i <= 9; i++) {
            ItemStack from = player.field_71071_by.field_70462_a[Integer.parseInt(words[i])];
            if (from == null) continue;
            ItemStack one = from.func_77946_l();
            one.field_77994_a = 1;
            if (--from.field_77994_a <= 0) player.field_71071_by.field_70462_a[Integer.parseInt(words[i])] = null;
            bench.setGrid(i - 1, one);
        }
        player.field_71070_bA = bench;
        matchCraft(bench);
        if (mc != null) mc.func_147108_a(new GuiCrafting(bench));
    }

    /** CraftingManager.findMatchingRecipe: the first recipe that matches the grid gives the result slot. */
    private void matchCraft(ContainerWorkbench bench) {
        ItemStack result = null;
        // Only recipes added through GameRegistry.addRecipe are tried, in the order they were
        // added. The game's CraftingManager also holds the vanilla recipes and treats two damaged
        // tools of the same kind as a repair before it checks any recipe.
        for (IRecipe recipe : GameRegistry.recipes) {
            if (recipe.func_77569_a(bench.field_75162_e, world)) { result = recipe.func_77572_b(bench.field_75162_e); break; }
        }
        bench.func_75139_a(0).func_75215_d(result);
        say("crafting result: " + (result == null ? "none" : result + " " + result.func_77978_p()));
    }

    /** SlotCrafting.onPickupFromSlot: fires ItemCraftedEvent, uses one of each grid item, gives the result. */
    private void takeCraft() {
        if (!(player.field_71070_bA instanceof ContainerWorkbench)) { say("no crafting table is open"); return; }
        ContainerWorkbench bench = (ContainerWorkbench) player.field_71070_bA;
        ItemStack result = bench.func_75139_a(0).func_75211_c();
        if (result == null) { say("nothing to take"); return; }
        FMLCommonHandler.instance().bus().post(new PlayerEvent.ItemCraftedEvent(player, result, bench.field_75162_e));
        // Each filled grid slot loses exactly one item. The game's crafting slot also leaves a
        // container item behind, such as an empty bucket, and awards crafting achievements;
        // neither happens here.
        for (int i = 0; i < 9; i++) {
            ItemStack in = bench.field_75162_e.func_70301_a(i);
            if (in != null && --in.field_77994_a <= 0) bench.setGrid(i, null);
        }
        ItemStack[] inv = player.field_71071_by.field_70462_a;
        for (int i = 0; i < inv.length; i++) if (inv[i] == null) { inv[i] = result; say("took " + result + " " + result.func_77978_p() + " into slot " + i); break; }
        matchCraft(bench);
    }

    public EntityLivingBase nearestMob() {
        EntityLivingBase best = null;
        for (Object o : world.field_72996_f) {
            if (o instanceof EntityLivingBase && !(o instanceof EntityPlayer) && !((Entity) o).field_70128_L) {
                EntityLivingBase e = (EntityLivingBase) o;
                if (best == null || e.func_70068_e(player) < best.func_70068_e(player)) best = e;
            }
        }
        return best;
    }

    public static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) + ".0" : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    private static final class Tee extends OutputStream {
        private final OutputStream a, b;
        Tee(OutputStream a, OutputStream b) { this.a = a; this.b = b; }
        @Override public void write(int c) throws java.io.IOException { a.write(c); b.write(c); }
        @Override public void write(byte[] buf, int off, int len) throws java.io.IOException { a.write(buf, off, len); b.write(buf, off, len); }
        @Override public void flush() throws java.io.IOException { a.flush(); b.flush(); }
    }
}
