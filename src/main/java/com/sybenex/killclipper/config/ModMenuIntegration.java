/*
 * Builds a Cloth Config screen for Mod Menu that edits the shared ConfigManager. Each entry starts
 * from the manager's current value and writes back through a save consumer. Each OBS field calls
 * setObsConfig and reads the other two values fresh from the manager, so every call keeps the
 * values already applied, whatever order the calls run in. A final saving runnable writes the
 * whole file again, which also stores the listening type, since its setter does not save.
 */
package com.sybenex.killclipper.config;

import com.sybenex.killclipper.KillClipperManager;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.class_2561;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // This runs each time the screen opens, so every entry starts from the manager's values at
        // that moment.
        return parent -> {
            ConfigManager config = KillClipperManager.getInstance().getConfigManager();

            ConfigBuilder builder = ConfigBuilder.create()
                    .setParentScreen(parent)
                    .setTitle(class_2561.method_43470("KillClipper Config"));

            ConfigEntryBuilder entryBuilder = builder.entryBuilder();
            // The slider bounds and reset value come from ConfigManager, so they match its clamp
            // and default.
            ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43470("General"));

            // Kill delay slider: seconds to wait after a kill before the clip is taken.
            general.addEntry(entryBuilder.startIntSlider(
                            class_2561.method_43470("Delay After Kill (seconds)"),
                            config.getKillDelaySeconds(),
                            config.getMinKillDelaySeconds(),
                            config.getMaxKillDelaySeconds()
                    )
                    .setDefaultValue(ConfigManager.DEFAULT_KILL_DELAY_SECONDS)
                    .setSaveConsumer(config::setKillDelaySeconds)
                    .build());

            // setKillListeningType only changes memory; the saving runnable below writes it to
            // disk.
            general.addEntry(entryBuilder.startEnumSelector(
                            class_2561.method_43470("Kill Listening Type"),
                            ConfigManager.KillListeningType.class,
                            config.getKillListeningType()
                    )
                    .setDefaultValue(ConfigManager.KillListeningType.Packet)
                    .setSaveConsumer(config::setKillListeningType)
                    .build());

            // Server config
            ConfigCategory ws = builder.getOrCreateCategory(class_2561.method_43470("WebSocket Server Config"));
            // A blank host is rejected by setObsConfig, so the previous host stays in effect.
            ws.addEntry(entryBuilder.startStrField(class_2561.method_43470("OBS Host"), config.getObsHost())
                    .setDefaultValue("localhost")
                    .setSaveConsumer(host ->
                            config.setObsConfig(host, config.getObsPort(), config.getObsPassword()))
                    .build());

            // These limits match the range setObsConfig accepts, so a value allowed here is not
            // rejected on save.
            ws.addEntry(entryBuilder.startIntField(class_2561.method_43470("OBS Port"), config.getObsPort())
                    .setMin(1)
                    .setMax(65535)
                    .setSaveConsumer(port ->
                            config.setObsConfig(config.getObsHost(), port, config.getObsPassword()))
                    .build());

            ws.addEntry(entryBuilder.startStrField(class_2561.method_43470("OBS Password"), config.getObsPassword())
                    .setDefaultValue("")
                    .setSaveConsumer(password ->
                            config.setObsConfig(config.getObsHost(), config.getObsPort(), password))
                    .build());

            // A path that is not an existing directory is logged and rejected, and the old path is
            // kept.
            ws.addEntry(entryBuilder.startStrField(class_2561.method_43470("Recordings Path"), config.getRecordingsPath())
                    .setSaveConsumer(config::setRecordingsPath)
                    .build());

            // Writes every field once more, so changes made only in memory, such as the listening
            // type, reach the file.
            builder.setSavingRunnable(config::saveConfig);

            return builder.build();
        };
    }
}
