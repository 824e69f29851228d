/*
 * Describes one channel's capability: a Support string, a content string, and limits for a main
 * and a sub stream. Each stream is a SteamBean holding a max frame rate string and a Bean with
 * height and width strings, so a main-stream width is read as
 * getMain().getMaxResolution().getWidth(). None of the fields has an initializer, so every field
 * starts null; getSub(), getMain() and getMaxResolution() can each return null before that chain
 * runs.
 */
package com.velleno.rasa.model.xmlconfig;

public class ChannelDeviceCap {

    private String content;
    private String Support;
    private SteamBean Sub;
    private SteamBean Main;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSupport() {
        return Support;
    }

    public void setSupport(String Support) {
        this.Support = Support;
    }

    public SteamBean getSub() {
        return Sub;
    }

    public void setSub(SteamBean Sub) {
        this.Sub = Sub;
    }

    public SteamBean getMain() {
        return Main;
    }

    public void setMain(SteamBean Main) {
        this.Main = Main;
    }

    public static class SteamBean {

        private String MaxFrameRate;
        private Bean MaxResolution;

        public String getMaxFrameRate() {
            return MaxFrameRate;
        }

        public void setMaxFrameRate(String MaxFrameRate) {
            this.MaxFrameRate = MaxFrameRate;
        }

        public Bean getMaxResolution() {
            return MaxResolution;
        }

        public void setMaxResolution(Bean MaxResolution) {
            this.MaxResolution = MaxResolution;
        }




    }

    /**
     * Width and height are strings, so comparing them as text misleads: "1920" sorts before "720",
     * and they need parsing to compare as numbers.
     */
    public static class Bean{
        private String Height;
        private String Width;

        public String getHeight() {
            return Height;
        }

        public void setHeight(String Height) {
            this.Height = Height;
        }

        public String getWidth() {
            return Width;
        }

        public void setWidth(String Width) {
            this.Width = Width;
        }
    }
}
