/*
 * Declares the client command "hexsignfps", shown in usage as "/hexsignfps".
 */
package com.example.examplemod.client.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;

/** Client command registered beside the Hex Signs renderer. */
public class CommandHexSignFps extends CommandBase {
    @Override
    public String func_71517_b() {
        return "hexsignfps";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/hexsignfps";
    }

    /**
     * Runs nothing and ignores any arguments.
     */
    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
    }
}
