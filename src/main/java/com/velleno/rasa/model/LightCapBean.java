/*
 * Mirrors a light-capability description that Gson fills from JSON: a channel id, then for each
 * light mode a Support flag, an int Type and nested ranges given as Min/Max pairs. Gson matches
 * JSON keys to field names exactly, so the capitalized field names must stay as they are. The
 * nested class names with their X suffixes only keep the classes apart and are never read by Gson.
 * Keys absent from the JSON leave object fields null, ints 0 and booleans false, so a caller must
 * check for null nodes and Support before reading a range.
 */
package com.velleno.rasa.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LightCapBean implements Serializable {

    /**
     * The JSON key starts with a dash, which a Java identifier cannot do, so SerializedName maps
     * it to ChannelID; an absent key leaves 0.
     */
    @SerializedName("-ChannelID")
    public int ChannelID;
    /**
     * The root of the per-mode tree; it is null when the JSON has no LightMode key.
     */
    public LightModeBean LightMode;

    /**
     * Each field is one light mode; modes not present in the JSON stay null.
     */
    public static class LightModeBean {

        public ColorNightBean ColorNight;
        public IntelligentNightBean IntelligentNight;
        public NormalInfraredBean NormalInfrared;
        public NormalWhiteBean NormalWhite;
        public VariableInfraredBean VariableInfrared;
        public VariableWhiteBean VariableWhite;

        /**
         * ColorNight offers Auto with a threshold range and Plan with only a Support flag.
         */
        public static class ColorNightBean {

            public AutoBeanXX Auto;
            public PlanBeanXX Plan;
            public boolean Support;
            /**
             * Type is kept as a raw int, and this class gives its values no meaning.
             */
            public int Type;

            /**
             * Pairs a Support flag with a Threshold range whose Max and Min come straight from the
             * JSON.
             */
            public static class AutoBeanXX {

                public boolean Support;
                public ThresholdBeanXXX Threshold;

                public static class ThresholdBeanXXX {

                    public int Max;
                    public int Min;
                    public boolean Support;
                }
            }

            /**
             * This Plan carries only a Support flag, unlike the Plan under VariableWhite.
             */
            public static class PlanBeanXX {

                public boolean Support;
            }
        }

        /**
         * Unlike the other modes, IntelligentNight carries three ranges, for delay, sensitivity
         * and threshold, each with its own Support flag.
         */
        public static class IntelligentNightBean {

            public DelayTimeBean DelayTime;
            public SensitivityBean Sensitivity;
            public boolean Support;
            public ThresholdBeanXXXX Threshold;
            public int Type;

            public static class DelayTimeBean {

                /**
                 * MaxDelay and MinDelay are taken as given; no ordering between them is enforced
                 * here.
                 */
                public int MaxDelay;
                public int MinDelay;
                public boolean Support;
            }

            public static class SensitivityBean {

                public int MaxLevel;
                public int MinLevel;
                public boolean Support;
            }

            public static class ThresholdBeanXXXX {

                public int Max;
                public int Min;
                public boolean Support;
            }
        }

        /**
         * Each option under NormalInfrared carries only a Support flag, with no range.
         */
        public static class NormalInfraredBean {

            public AutoActiveBean AutoActive;
            public AutoPassiveBean AutoPassive;
            public DayBean Day;
            public NightBean Night;
            public PlanBean Plan;
            public boolean Support;
            public int Type;

            public static class AutoActiveBean {

                public boolean Support;
            }

            public static class AutoPassiveBean {

                public boolean Support;
            }

            public static class DayBean {

                public boolean Support;
            }

            public static class NightBean {

                public boolean Support;
            }

            public static class PlanBean {

                public boolean Support;
            }
        }

        public static class NormalWhiteBean {

            public CloseLightBeanX CloseLight;
            public OpenLightBeanX OpenLight;
            public boolean Support;
            public int Type;

            /**
             * CloseLight and OpenLight each hold a MinThreshold/MaxThreshold pair. Its names
             * differ from the Min/Max pairs elsewhere, so the JSON keys must differ too.
             */
            public static class CloseLightBeanX {

                public int MaxThreshold;
                public int MinThreshold;
                public boolean Support;
            }

            public static class OpenLightBeanX {

                public int MaxThreshold;
                public int MinThreshold;
                public boolean Support;
            }
        }

        public static class VariableInfraredBean {

            public AutoBean Auto;
            public ManualBean Manual;
            public boolean Support;
            public int Type;

            /**
             * Auto under VariableInfrared and under VariableWhite both read MinBT/MaxBT keys.
             */
            public static class AutoBean {

                public int MaxBT;
                public int MinBT;
                public boolean Support;
            }

            /**
             * Manual holds two ranges: RedLight with MinRL/MaxRL and Threshold with MinBT/MaxBT.
             */
            public static class ManualBean {

                public RedLightBean RedLight;
                public boolean Support;
                public ThresholdBean Threshold;

                public static class RedLightBean {

                    public int MaxRL;
                    public int MinRL;
                    public boolean Support;
                }

                public static class ThresholdBean {

                    public int MaxBT;
                    public int MinBT;
                    public boolean Support;
                }
            }
        }

        public static class VariableWhiteBean {

            public AutoBeanX Auto;
            public ManualBeanXX Manual;
            public boolean Support;
            public int Type;

            public static class AutoBeanX {

                public int MaxBT;
                public int MinBT;
                public boolean Support;
            }

            /**
             * Under VariableWhite the JSON nests Manual inside Manual, so ManualBeanXX holds a
             * ManualBeanX field that is also named Manual.
             */
            public static class ManualBeanXX {

                public ManualBeanX Manual;
                public PlanBeanX Plan;
                public boolean Support;

                /**
                 * Groups the CloseLight, OpenLight and WhiteLight entries, each with its own
                 * Support flag and Min/Max range.
                 */
                public static class ManualBeanX {

                    public CloseLightBean CloseLight;
                    public OpenLightBean OpenLight;
                    public boolean Support;
                    public WhiteLightBeanX WhiteLight;

                    public static class CloseLightBean {

                        public boolean Support;
                        public ThresholdBeanXX Threshold;

                        public static class ThresholdBeanXX {

                            public int Max;
                            public int Min;
                            public boolean Support;
                        }
                    }

                    public static class OpenLightBean {

                        public boolean Support;
                        public ThresholdBeanX Threshold;

                        public static class ThresholdBeanX {

                            public int Max;
                            public int Min;
                            public boolean Support;
                        }
                    }

                    public static class WhiteLightBeanX {

                        public int Max;
                        public int Min;
                        public boolean Support;
                    }
                }

                /**
                 * This Plan carries its own WhiteLight range, separate from the one under Manual.
                 */
                public static class PlanBeanX {

                    public boolean Support;
                    public WhiteLightBean WhiteLight;

                    public static class WhiteLightBean {

                        public int Max;
                        public int Min;
                        public boolean Support;
                    }
                }
            }
        }
    }
}
