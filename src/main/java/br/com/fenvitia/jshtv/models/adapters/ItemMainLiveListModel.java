/*
 * Holds one channel of the main live list as a Serializable observable, and turns it into an
 * ItemChannelListPlayerModel. Only iconUrl, name, actualProgramme and categoryName notify
 * observers when set. The programme text falls back to placeholder text when null or blank, both
 * when stored and when read. The static loadIcon binding adapter fills an ImageView for the
 * liveChannelIcon attribute through Picasso. It falls back to a default drawable when the URL is
 * missing, when the load fails, or when building the request throws.
 */
package br.com.fenvitia.jshtv.models.adapters;

import android.util.Log;
import android.widget.ImageView;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import br.com.fenvitia.jshtv.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

import p001a.p002b.iptvplayerbase.Utils.StringUtils;

public class ItemMainLiveListModel extends BaseObservable implements Serializable {

    private static final String TAG = "ItemMainLiveListModel";
    private int streamId;

    private int channelNumber;
    private String iconUrl;
    private String name;
    private String actualProgramme;
    private String streamUrl;
    private String epgId;
    private String categoryName;
    private int dbId;

    /**
     * Numbers stay 0 and the other strings stay null until set.
     */
    public ItemMainLiveListModel() {
        this.actualProgramme = "Sem guia de programação";
    }

    /**
     * Builds a player row with timeshift 0, playing true, category position -1 and not favorite,
     * and dbId is not copied. For example, streamId 10 and channelNumber 5 give a row with those
     * numbers where isPlayingNow is true and isHasTimeshift is false.
     */
    public ItemChannelListPlayerModel toItemChannelListPlayerModel() {
        return new ItemChannelListPlayerModel(streamId,
                0,
                true,
                channelNumber,
                iconUrl,
                streamUrl,
                name,
                getActualProgramme(),
                epgId,
                categoryName,
                -1,
                false);
    }

    /**
     * Returns the same field as getChannelNumber.
     */
    public int getChannelNum() {
        return channelNumber;
    }

    public int getChannelNumber() {
        return channelNumber;
    }
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    @Bindable
    public String getIconUrl() {
        return iconUrl;
    }
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        notifyPropertyChanged(38);
    }

    @Bindable
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(42);
    }

    @Bindable
    public String getActualProgramme() {
        // Verifica se a string é nula, vazia ou contém apenas espaços em branco
        if (actualProgramme == null || actualProgramme.trim().isEmpty()) {
            return "Sem guia de programação";
        }
        return actualProgramme;
    }
    public void setActualProgramme(String actualProgramme) {
        if (actualProgramme == null || actualProgramme.trim().isEmpty()) {
            this.actualProgramme = "Sem guia de programação";
        } else {
            this.actualProgramme = actualProgramme;
        }
        notifyPropertyChanged(3);
    }


    @Bindable
    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        notifyPropertyChanged(9);
    }

    /**
     * The trim is only used for the test. A non-blank value such as " News " is stored with its
     * spaces.
     */
    public ItemMainLiveListModel(int streamId, int channelNumber, String iconUrl, String name, String actualProgramme, String streamUrl, String epgId, String categoryName) {
        this.streamId = streamId;
        this.channelNumber = channelNumber;
        this.iconUrl = iconUrl;
        this.name = name;
        if (actualProgramme == null || actualProgramme.trim().isEmpty()) {
            this.actualProgramme = "Sem guia de programação";
        } else {
            this.actualProgramme = actualProgramme;
        }
        this.streamUrl = streamUrl;
        this.epgId = epgId;
        this.categoryName = categoryName;
    }

    public String getEpgId() { return epgId; }
    public void setEpgId(String epgId) { this.epgId = epgId; }

    public int getStreamId() {
        return streamId;
    }
    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    /**
     * Binding adapter for the liveChannelIcon attribute. A null view returns at once, and the URL
     * is trimmed before any check, so " null " is treated the same as "null".
     */
    @BindingAdapter({"liveChannelIcon"})
    public static void loadIcon(ImageView iconView, String url) {
        if (iconView == null) return;

        String cleanUrl = (url != null) ? url.trim() : "";

        // Se a URL estiver vazia, usamos a imagem padrão e paramos por aqui
        if (StringUtils.isNullOrEmpty(cleanUrl) || cleanUrl.equalsIgnoreCase("null")) {
            Log.w(TAG, "loadIcon: URL vazia ou inválida. Aplicando ícone padrão.");
            iconView.setImageResource(R.drawable.live_channel_default_icon);
            return;
        }

        Log.d(TAG, "loadIcon: Iniciando carregamento com Picasso -> " + cleanUrl);

        try {
            final String finalUrl = cleanUrl; // Variável auxiliar para usar dentro do callback

            // Scales the image to fit inside 96x96 without cropping, and shows the default icon
            // while loading and on failure. The load runs asynchronously, so the callback fires
            // later.
            Picasso.get()
                    .load(cleanUrl)
                    .resize(96, 96)
                    .centerInside()
                    .placeholder(R.drawable.live_channel_default_icon)
                    .error(R.drawable.live_channel_default_icon)
                    .into(iconView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "loadIcon: Sucesso ao baixar e exibir imagem -> " + finalUrl);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Log detalhado do erro para o Logcat
                            Log.e(TAG, "loadIcon: ERRO do Picasso na URL -> " + finalUrl);
                            // The stack trace is logged only when an exception object is given.
                            if (e != null) {
                                Log.e(TAG, "loadIcon: Motivo do erro: ", e);
                            }
                            // O placeholder/error já está setado no builder, o Picasso aplica automaticamente em caso de erro
                        }
                    });

        } catch (Exception e) {
            // Only exceptions thrown while building and starting the request land here. Failures
            // during the asynchronous load go to onError instead.
            Log.e(TAG, "loadIcon: Exceção crítica ao usar Picasso: " + e.getMessage());
            iconView.setImageResource(R.drawable.live_channel_default_icon);
        }
    }
}
