package br.com.alvonia.easylayer;

public final class R {

    public static final class attr {
        public static int zxing_framing_rect_height = 2130903697;
        public static int zxing_framing_rect_width = 2130903698;
        public static int zxing_possible_result_points = 2130903699;
        public static int zxing_preview_scaling_strategy = 2130903700;
        public static int zxing_result_view = 2130903701;
        public static int zxing_scanner_layout = 2130903702;
        public static int zxing_use_texture_view = 2130903703;
        public static int zxing_viewfinder_laser = 2130903704;
        public static int zxing_viewfinder_laser_visibility = 2130903705;
        public static int zxing_viewfinder_mask = 2130903706;

        private attr() {
        }
    }

    public static final class color {
        public static int lite_white = 2131034169;
        public static int white = 2131034208;
        public static int zxing_custom_possible_result_points = 2131034209;
        public static int zxing_custom_result_view = 2131034210;
        public static int zxing_custom_viewfinder_laser = 2131034211;
        public static int zxing_custom_viewfinder_mask = 2131034212;
        public static int zxing_possible_result_points = 2131034213;
        public static int zxing_result_view = 2131034214;
        public static int zxing_status_text = 2131034215;
        public static int zxing_transparent = 2131034216;
        public static int zxing_viewfinder_laser = 2131034217;
        public static int zxing_viewfinder_mask = 2131034218;

        private color() {
        }
    }

    public static final class drawable {
        public static int shape_febraban = 2131165293;

        private drawable() {
        }
    }

    public static final class id {
        public static int Item_texto_lista = 2131230723;
        public static int centerCrop = 2131230831;
        public static int codeNumber1 = 2131230844;
        public static int codeNumber2 = 2131230845;
        public static int constraintLayout = 2131230848;
        public static int febraban_preview = 2131230887;
        public static int fitCenter = 2131230891;
        public static int fitXY = 2131230892;
        public static int imageCodeBar1 = 2131230917;
        public static int imageCodeBar2 = 2131230918;
        public static int imageQRcode = 2131230919;
        public static int ivLogoRecibo = 2131230926;
        public static int linearSatFinal = 2131230935;
        public static int linearSegundo = 2131230936;
        public static int linearTotal = 2131230937;
        public static int linearTotalValue = 2131230938;
        public static int linerImageFinal = 2131230939;
        public static int linerPrimeiro = 2131230940;
        public static int linerQuarto = 2131230941;
        public static int linerRazaoName = 2131230942;
        public static int linerTerceiro = 2131230943;
        public static int listItensView = 2131230944;
        public static int scrollView = 2131231002;
        public static int textCodItens = 2131231067;
        public static int textObservacoesContri = 2131231068;
        public static int text_Value_lista = 2131231071;
        public static int tvCnpj = 2131231088;
        public static int tvCupoFiscalHead = 2131231089;
        public static int tvDataImpression = 2131231090;
        public static int tvEndereco = 2131231091;
        public static int tvFormadePagamento = 2131231092;
        public static int tvIENumber = 2131231093;
        public static int tvImNumber = 2131231094;
        public static int tvNameFantasia = 2131231095;
        public static int tvNameUser = 2131231096;
        public static int tvNumberCnpjConsumidor = 2131231097;
        public static int tvNumberExtrato = 2131231098;
        public static int tvObservacoes = 2131231099;
        public static int tvRazaoSocial = 2131231100;
        public static int tvSatNumber = 2131231101;
        public static int tvValorPago = 2131231102;
        public static int tvValueTotal = 2131231103;
        public static int tvValueTroco = 2131231104;
        public static int viewCupomHead = 2131231110;
        public static int viewFinalItens = 2131231111;
        public static int viewRazaoName = 2131231112;
        public static int viewSepareItens = 2131231113;
        public static int viewSeparete = 2131231114;
        public static int viewSepareteObservacoes = 2131231115;
        public static int zxing_back_button = 2131231131;
        public static int zxing_barcode_scanner = 2131231132;
        public static int zxing_barcode_scanner2 = 2131231133;
        public static int zxing_barcode_surface = 2131231134;
        public static int zxing_camera_closed = 2131231135;
        public static int zxing_camera_error = 2131231136;
        public static int zxing_decode = 2131231137;
        public static int zxing_decode_failed = 2131231138;
        public static int zxing_decode_succeeded = 2131231139;
        public static int zxing_possible_result_points = 2131231140;
        public static int zxing_preview_failed = 2131231141;
        public static int zxing_prewiew_size_ready = 2131231142;
        public static int zxing_status_view = 2131231143;
        public static int zxing_viewfinder_view = 2131231144;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_set = 2131427356;
        public static int febraban_dialog = 2131427361;
        public static int lay = 2131427365;
        public static int recibo = 2131427397;
        public static int zxing_barcode_scanner_gtc = 2131427402;
        public static int zxing_capture_gtc = 2131427403;

        private layout() {
        }
    }

    public static final class string {
        public static int cumpom_fiscal_head = 2131558438;
        public static int define_zxingandroidembedded = 2131558439;
        public static int label_ONLC = 2131558453;
        public static int label_autorizacao_exemplo = 2131558454;
        public static int label_bandeira = 2131558455;
        public static int label_cidade_exemplo = 2131558456;
        public static int label_cnpj = 2131558457;
        public static int label_cnpj_exemplo = 2131558458;
        public static int label_data = 2131558459;
        public static int label_documento_exemplo = 2131558460;
        public static int label_endereço = 2131558461;
        public static int label_hora = 2131558462;
        public static int label_ieNumber = 2131558463;
        public static int label_number_IM = 2131558464;
        public static int label_numero_POS = 2131558465;
        public static int label_numero_autorizacao = 2131558466;
        public static int label_numero_cartao = 2131558467;
        public static int label_numero_documento = 2131558468;
        public static int label_numero_extrato_nota = 2131558469;
        public static int label_pos = 2131558470;
        public static int label_tipo_pagmento = 2131558471;
        public static int label_valor = 2131558472;
        public static int label_value = 2131558473;
        public static int label_venda_a_credito = 2131558474;
        public static int library_zxingandroidembedded_author = 2131558475;
        public static int library_zxingandroidembedded_authorWebsite = 2131558476;
        public static int library_zxingandroidembedded_isOpenSource = 2131558477;
        public static int library_zxingandroidembedded_libraryDescription = 2131558478;
        public static int library_zxingandroidembedded_libraryName = 2131558479;
        public static int library_zxingandroidembedded_libraryVersion = 2131558480;
        public static int library_zxingandroidembedded_libraryWebsite = 2131558481;
        public static int library_zxingandroidembedded_licenseId = 2131558482;
        public static int library_zxingandroidembedded_repositoryLink = 2131558483;
        public static int unsupported_printer = 2131558489;
        public static int valor_aproximado = 2131558492;
        public static int zxing_app_name = 2131558493;
        public static int zxing_button_ok = 2131558494;
        public static int zxing_msg_camera_framework_bug = 2131558495;
        public static int zxing_msg_default_status = 2131558496;

        private string() {
        }
    }

    public static final class style {
        public static int zxing_CaptureTheme = 2131624326;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] zxing_camera_preview = {2130903697, 2130903698, 2130903700, 2130903703};
        public static int zxing_camera_preview_zxing_framing_rect_height = 0;
        public static int zxing_camera_preview_zxing_framing_rect_width = 1;
        public static int zxing_camera_preview_zxing_preview_scaling_strategy = 2;
        public static int zxing_camera_preview_zxing_use_texture_view = 3;
        public static int[] zxing_finder = {2130903699, 2130903701, 2130903704, 2130903705, 2130903706};
        public static int zxing_finder_zxing_possible_result_points = 0;
        public static int zxing_finder_zxing_result_view = 1;
        public static int zxing_finder_zxing_viewfinder_laser = 2;
        public static int zxing_finder_zxing_viewfinder_laser_visibility = 3;
        public static int zxing_finder_zxing_viewfinder_mask = 4;
        public static int[] zxing_view = {2130903702};
        public static int zxing_view_zxing_scanner_layout = 0;

        private styleable() {
        }
    }

    private R() {
    }
}
